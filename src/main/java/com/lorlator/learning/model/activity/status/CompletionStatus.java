package com.lorlator.learning.model.activity.status;

/**
 * How much of a learner's transcript a reviewer may see, in ascending order: nothing, the completion
 * status only, or the full detail.
 */
public enum CompletionStatus {

    NO_ACCESS(0),
    COMPLETION_STATUS_ONLY(1),
    FULL_DETAIL(2);

    private final int value;

    CompletionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The level stored as the given value; null for a value no level has.
     */
    public static CompletionStatus fromValue(int value) {
        // A linear scan; a stored value outside 0 to 2 gives null, so callers must check.
        for (CompletionStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
