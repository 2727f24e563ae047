package com.lorlator.appl.course.enrollment;

/**
 * The state of an enrollment request; {@link #code} is the value stored in the database.
 */
public enum EnrollmentStatus {
    PENDING("P");

    public final String code;

    EnrollmentStatus(final String code) {
        this.code = code;
    }

    /**
     * The status stored under the code, or null when no status has it.
     */
    public static EnrollmentStatus fromCode(final String code) {
        // The comparison runs on the constant's code, so a null argument returns null instead of
        // throwing. For example, "P" gives PENDING.
        for (final EnrollmentStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        // Callers must handle null, as EnrollmentEntry.load does by falling back to PENDING.
        return null;
    }
}
