package com.lorlator.dao.appl.records;

/**
 * The mode shared by the review records of this package. In strict mode a document path is cut
 * to its first segment before the shortened tail is added; it is off unless set.
 */
public final class ReviewContext {

    private static volatile boolean strictMode;

    private ReviewContext() {
    }

    public static boolean isStrictMode() {
        return strictMode;
    }
}
