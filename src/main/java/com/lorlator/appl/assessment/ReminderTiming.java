package com.lorlator.appl.assessment;

/**
 * How the due date of a reviewer is counted.
 */
public enum ReminderTiming {
    /**
     * The only constant, so any non-null timing counts days from assignment.
     */
    DAYS_FROM_ASSIGNMENT
}
