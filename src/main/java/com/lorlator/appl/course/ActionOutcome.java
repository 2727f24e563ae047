package com.lorlator.appl.course;

/**
 * The outcome of an enrollment request, or of one check on the way to it. The outcomes that
 * leave the learner with an enrollment record (enrolled, waitlisted, waiting for approval,
 * credited) are successful.
 */
public enum ActionOutcome {

	VALIDATION_OK_SO_FAR(false),
	SUCCESSFUL(true),
	WAITLISTED(true),
	PENDING_APPROVAL(true),
	PENDING_APPROVAL_NO_APPRAISER(true),
	CREDIT_GIVEN(true),
	ALREADY_ENROLLED(false),
	PRELIM_VALIDATION(false),
	PREREQUISITES_NOT_FULFILL(false),
	NOT_IN_ENROLLMENT_PERIOD(false),
	DEADLINE_EXPIRED(false),
	PAST_START_DATE(false),
	SESSION_NOT_AVAILABLE(false),
	ENROLLMENT_NOT_AVAILABLE(false),
	ENROLLMENT_SESSION_SCHEDULE_CONFLICT(false),
	NO_WAITLIST(false),
	UNABLE_TO_DETERMINE_COST(false),
	INSUFFICIENT_TOKEN_BALANCE(false),
	REFRESH_UNIT_EXISTS(false),
	OPTIONAL_UNIT_ALREADY_TAKEN(false),
	MODULES_IN_LP(false),
	NO_MODULES_IN_LP(false),
	PROGRAM_MODULE_ENROLL_FAILED(false),
	SYSTEM_ERROR(false),
	// the outcomes of a withdrawal: the learner gives the enrollment record up
	SUCCESSFUL_SELF_ACTION(false),
	SUCCESSFUL_SELF_ACTION_SOLE_MASTER(false),
	SUCCESSFUL_SELF_COMPLETION(false),
	SUCCESSFUL_ADMIN_ACTION(false),
	SUCCESSFUL_ADMIN_ACTION_SOLE_MASTER(false),
	SUCCESSFUL_ADMIN_COMPLETION_OVERRIDE(false);

	/** True if the learner holds an enrollment record after this outcome. */
	public final boolean successful;
	/** The key of the outcome's description in the message bundle. */
	public final String descBundleKey;

	ActionOutcome(boolean successful) {
		this.successful = successful;
		this.descBundleKey = "enrollment.outcome." + name().toLowerCase();
	}
}
