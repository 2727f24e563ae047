package com.lorlator.appl.matching;

/**
 * The matching scope an assignment belongs to.
 */
public class Scope {
}
