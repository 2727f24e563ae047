package com.lorlator.appl.search;

/**
 * When a search falls over to its other engine: never, or when the first finds no result.
 */
public enum FailoverMode {
    /**
     * The search stays with its first engine even when it finds nothing.
     */
    NO_FAILOVER,
    RESULT_NOT_FOUND
}
