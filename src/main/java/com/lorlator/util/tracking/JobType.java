package com.lorlator.util.tracking;

/**
 * The kinds of background job whose runs are tracked.
 */
public enum JobType {
    /**
     * The constants' names are also their message keys, so renaming one needs the same rename in
     * the messages.
     */
    API_PERFORMANCE_TESTING,
    AUTO_ENROLL_SUB_MODULE_BY_ORDER_ADVANCE,
    AUTO_EXEMPT_MODULES,
    COMPETENCY_COMPLETION_FOR_NEW_ASSIGNMENT,
    COMPETENCY_COMPLETION_FOR_USER,
    COMPETENCY_COURSE_EXPIRY_UPDATE_FOR_USER,
    COMPETENCY_REVOCATION_BY_REVISION,
    COMPETENCY_REVOCATION_BY_TRANSCRIPT_STATUS_CHANGE,
    ENROLLMENT_COURSE_REVISION_MIGRATION,
    NEW_ACTIVE_SESSION_NOTIFICATION,
    PRELOAD_LOGIN_USER_TRANSCRIPTS;

    /** The message key of the job type's display name: its name. */
    public final String displayNameKey = name();
}
