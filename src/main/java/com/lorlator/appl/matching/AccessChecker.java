package com.lorlator.appl.matching;

/**
 * Decides what a user may access.
 */
public class AccessChecker {
}
