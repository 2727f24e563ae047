/*
 * Shared ready-made extractors. HAS_NEXT holds no state, so one instance serves every caller.
 */
package com.lorlator.db.params;

public final class ResultSetExtractors {

    private ResultSetExtractors() {
        throw new AssertionError();
    }

    public static final ResultSetExtractor<Boolean> HAS_NEXT = new HasNextExtractor();
}
