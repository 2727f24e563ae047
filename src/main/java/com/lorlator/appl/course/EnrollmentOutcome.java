package com.lorlator.appl.course;

/**
 * How an enrollment attempt, or one check on the way to it, ended.
 */
public enum EnrollmentOutcome {
	/** The checks so far passed; the attempt goes on. */
	VALIDATION_OK_SO_FAR(false),
	SUCCESSFUL(true),
	WAITLISTED(true),
	PENDING_APPROVAL(true),
	PENDING_APPROVAL_NO_APPRAISER(true),
	CREDIT_GIVEN(true),
	ALREADY_ENROLLED(false),
	DEADLINE_EXPIRED(false),
	ENROLLMENT_NOT_AVAILABLE(false),
	SESSION_NOT_AVAILABLE(false),
	NOT_IN_ENROLLMENT_PERIOD(false),
	PAST_START_DATE(false),
	NO_WAITLIST(false),
	PREREQUISITES_NOT_FULFILL(false),
	PRELIM_VALIDATION(false),
	INSUFFICIENT_TOKEN_BALANCE(false),
	UNABLE_TO_DETERMINE_COST(false),
	MODULES_IN_LP(false),
	NO_MODULES_IN_LP(false),
	PROGRAM_MODULE_ENROLL_FAILED(false),
	OPTIONAL_UNIT_ALREADY_TAKEN(false),
	REFRESH_UNIT_EXISTS(false),
	SYSTEM_ERROR(false);

	/** True if the learner holds an enrollment record after this outcome. */
	public final boolean accepted;
	/** The key of the outcome's description in the message bundle. */
	public final String descBundleKey;

	/** How a program takes this outcome of one of its modules. */
	public final ChildEnrollmentStatus programChildEnrollmentStatus;

	EnrollmentOutcome(boolean accepted) {
		this.accepted = accepted;
		// The key is built from the constant name, e.g. enrollment.outcome.credit_given, so
		// renaming a constant changes its key.
		this.descBundleKey = "enrollment.outcome." + name().toLowerCase();
		// An error is an outcome that is neither accepted nor VALIDATION_OK_SO_FAR. WAITLISTED is
		// expected, ALREADY_ENROLLED is an error, and VALIDATION_OK_SO_FAR is neither.
		this.programChildEnrollmentStatus = new ChildEnrollmentStatus(accepted, !accepted && !"VALIDATION_OK_SO_FAR".equals(name()));
	}

	/** A module's outcome as its program sees it: expected (the program goes on) or an error. */
	public static final class ChildEnrollmentStatus {
		public final boolean isExpectedResult;
		public final boolean isError;

		ChildEnrollmentStatus(boolean isExpectedResult, boolean isError) {
			this.isExpectedResult = isExpectedResult;
			this.isError = isError;
		}
	}
}
