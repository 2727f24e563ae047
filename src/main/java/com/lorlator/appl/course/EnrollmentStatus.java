package com.lorlator.appl.course;

/**
 * The outcome of an enrollment request, or the state an enrollment is in. Each outcome knows
 * whether the enrollment went through and the bundle key of its description.
 */
public enum EnrollmentStatus {
	SUCCESSFUL(true),
	/**
	 * The in-flight states count as success, so success means "not failed yet" rather than
	 * "enrolled".
	 */
	VALIDATION_OK_SO_FAR(true),
	PRELIM_VALIDATION(true),
	NOT_STARTED(true),
	IN_PROCESS(true),
	PENDING_APPROVAL(true),
	PENDING_APPROVAL_NO_APPRAISER(true),
	WAITLISTED(true),
	SELECT_SESSION_NEEDED(true),
	ADMINISTRATIVE_ENTRY(true),
	CREDIT_GIVEN(true),
	SHARED(true),
	RESOURCE(true),
	FORCED_COMPLETED(true),
	FORCED_FINISHED_USING(true),
	MODULES_IN_LP(true),
	NO_CHANGE(true),
	ALREADY_ENROLLED(false),
	APPROVAL_DENIED(false),
	DEADLINE_EXPIRED(false),
	ENROLLMENT_NOT_AVAILABLE(false),
	ENROLLMENT_SESSION_SCHEDULE_CONFLICT(false),
	INSUFFICIENT_TOKEN_BALANCE(false),
	MODULE_CANCELLED(false),
	MODULE_CLEARED(false),
	NOT_IN_ENROLLMENT_PERIOD(false),
	NO_MODULES_IN_LP(false),
	NO_WAITLIST(false),
	PAST_START_DATE(false),
	PREREQUISITES_NOT_FULFILL(false),
	PROGRAM_MODULE_ENROLL_FAILED(false),
	SESSION_NOT_AVAILABLE(false),
	SYSTEM_ERROR(false),
	UNABLE_TO_DETERMINE_COST(false);

	/** Whether the enrollment went through (or may still go through). */
	public final boolean success;

	/** Whether the outcome is one a caller can expect: a success, or being enrolled already. */
	public final boolean isExpectedResult;

	/** The bundle key of the outcome's description. */
	public final String descBundleKey;

	EnrollmentStatus(final boolean success) {
		this.success = success;
		// Expected means a success or ALREADY_ENROLLED; every other failing status is unexpected.
		this.isExpectedResult = success || "ALREADY_ENROLLED".equals(name());
		// The key is built from the constant name, e.g. enrollment.status.waitlisted.
		this.descBundleKey = "enrollment.status." + name().toLowerCase();
	}

	/** An enrollment in this state is open: not started, in process or waiting. */
	public static boolean isActiveState(final EnrollmentStatus status) {
		// The active and closed sets don't overlap. SUCCESSFUL and the failures outside
		// isClosedState belong to neither.
		return status == NOT_STARTED || status == IN_PROCESS || status == SELECT_SESSION_NEEDED || status == WAITLISTED
				|| status == PENDING_APPROVAL || status == PENDING_APPROVAL_NO_APPRAISER;
	}

	/** An enrollment in this state is over without a completion. */
	public static boolean isClosedState(final EnrollmentStatus status) {
		return status == MODULE_CANCELLED || status == MODULE_CLEARED || status == APPROVAL_DENIED || status == DEADLINE_EXPIRED;
	}
}
