package com.lorlator.appl.attributes;

/**
 * An entry of a rotation policy.
 */
public class PolicyEntry {
}
