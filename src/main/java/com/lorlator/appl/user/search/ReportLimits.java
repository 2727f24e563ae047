package com.lorlator.appl.user.search;

/**
 * The direction of the sort of a user search.
 */
public enum ReportLimits {
    /** Descending. */
    MINUS
}
