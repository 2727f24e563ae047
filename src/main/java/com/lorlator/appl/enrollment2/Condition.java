package com.lorlator.appl.enrollment2;

/**
 * The condition under which a restriction applies.
 */
public interface Condition {
}
