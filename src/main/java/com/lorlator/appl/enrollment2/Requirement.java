package com.lorlator.appl.enrollment2;

/**
 * A requirement a learner must meet for a restriction to let them through.
 */
public interface Requirement {
}
