/*
 * Static tables map the ordinal of each EnrollmentStatus and ActionType constant to a fixed small
 * number, giving 0 for any constant without an entry.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.course.EnrollmentStatus;

class EnrollmentEnumMaps {
    static final int[] actionOrdinals;
    /**
     * SUCCESSFUL maps to 1, CREDIT_GIVEN to 2 and WAITLISTED to 3; every other status reads 0.
     */
    static final int[] statusOrdinals = new int[EnrollmentStatus.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError. That error is swallowed, leaving that slot 0 while the remaining slots
        // still fill.
        try {
            statusOrdinals[EnrollmentStatus.SUCCESSFUL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[EnrollmentStatus.CREDIT_GIVEN.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            statusOrdinals[EnrollmentStatus.WAITLISTED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        // Sized from the current ActionType values, so any constant added later maps to 0
        // until it gets an entry here.
        actionOrdinals = new int[ActionType.values().length];
        try {
            actionOrdinals[ActionType.ACTION_ENROLL.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            actionOrdinals[ActionType.ACTION_MARK_AS_DEACTIVATED.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            actionOrdinals[ActionType.ACTION_UPDATE.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
        try {
            actionOrdinals[ActionType.ACTION_REPORT_SHARED_TRANSCRIPT.ordinal()] = 4;
        } catch (NoSuchFieldError e7) {
        }
    }
}
