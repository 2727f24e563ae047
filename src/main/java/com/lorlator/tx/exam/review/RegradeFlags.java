package com.lorlator.tx.exam.review;

/**
 * The flags the exam review pages share: the page flag, normally 0 and bumped once a regrade page
 * is written, the flag of the choice list, and the two row flags of the summary pages (continue:
 * rows are filtered; stop: the row loop ends).
 */
public final class RegradeFlags {

    /**
     * Static, and therefore shared by every page and request; volatile, so a write is seen by
     * other threads.
     */
    private static volatile int flag;

    private static volatile int altFlag;

    public static int getFlag() {
        return flag;
    }

    public static void setFlag(int value) {
        flag = value;
    }

    public static int getAltFlag() {
        return altFlag;
    }

    /**
     * Fixed values: compare against these methods rather than against the literal numbers.
     */
    public static int continueFlag() {
        return 1;
    }

    public static int stopFlag() {
        return 0;
    }
}
