package com.lorlator.dao.enrollment;

/**
 * The queries on stored report settings and their course codes, owner of the row handlers of
 * this package; its probe is unset unless given.
 */
public class EnrollmentQueries {

    private static int[] probe;

    /**
     * One static probe for the class; null until setProbe is called.
     */
    static int[] probe() {
        return probe;
    }

    static void setProbe(int[] value) {
        // Keeps the given array itself, so later changes to it show through.
        probe = value;
    }
}
