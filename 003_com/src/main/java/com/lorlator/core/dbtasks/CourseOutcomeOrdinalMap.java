/*
 * Maps each EnrollmentStatus ordinal to a small case number from 1 to 6, so code can branch on
 * outcomes without relying on their declaration order. Statuses not assigned below keep the value
 * 0.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.appl.course.EnrollmentStatus;

class CourseOutcomeOrdinalMap {
    /**
     * The array has one slot per status constant, indexed by ordinal, and Java fills it with 0
     * before the static block runs.
     */
    static final int[] ordinalMap = new int[EnrollmentStatus.values().length];

    static {
        // Each assignment has its own catch, so a constant that is missing at runtime leaves only
        // its slot at 0 and the others still load.
        try {
            ordinalMap[EnrollmentStatus.SUCCESSFUL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[EnrollmentStatus.MODULE_CANCELLED.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinalMap[EnrollmentStatus.MODULE_CLEARED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalMap[EnrollmentStatus.NO_CHANGE.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalMap[EnrollmentStatus.FORCED_FINISHED_USING.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinalMap[EnrollmentStatus.FORCED_COMPLETED.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
    }
}
