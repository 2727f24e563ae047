package com.lorlator.appl.course;

/**
 * The outcome of an enrollment request, or of one check on the way to it. The outcomes that
 * leave the learner with an enrollment record (enrolled, waitlisted, waiting for approval,
 * credited) are successful.
 */
public enum ActionOutcome {

	/**
	 * Not final: the checks run so far passed and none has failed yet.
	 */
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
		// The key comes from the constant's name, so CREDIT_GIVEN gives
		// "enrollment.outcome.credit_given". Renaming a constant changes its bundle key.
		this.descBundleKey = "enrollment.outcome." + name().toLowerCase();
	}

	/**
	 * Whether the user holds a record of every course the course needs first (table
	 * course_prerequisites): a completed one where completedOnly, else any.
	 */
	public static boolean arePrerequisitesMet(com.lorlator.appl.Course course, java.sql.Connection connection, String userId,
			com.lorlator.core.ContextManager context, boolean completedOnly) {
		java.util.Set<String> needed = new java.util.HashSet<>();
		java.util.Set<String> met = new java.util.HashSet<>();
		// The LEFT JOINs keep a prerequisite that has no course or no transcript row. Its status
		// is then NULL, so it stays unmet.
		try (java.sql.PreparedStatement statement = connection.prepareStatement("SELECT p.required_code, t.status FROM course_prerequisites p"
				+ " LEFT JOIN courses c ON c.code = p.required_code LEFT JOIN transcripts t ON t.course_id = c.course_id AND t.user_id = ?"
				+ " WHERE p.course_code = ?")) {
			statement.setString(1, userId);
			statement.setString(2, course.getCode());
			try (java.sql.ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					needed.add(rs.getString(1));
					int status = rs.getInt(2);
					// getInt gives 0 for NULL, and wasNull tells a missing transcript apart from a
					// status coded 0.
					if (!rs.wasNull() && (!completedOnly || CourseStatus.isCompleted(CourseStatus.fromCode(status)))) {
						met.add(rs.getString(1));
					}
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException("The prerequisites of " + course.getCode() + " can't be read: " + e.getMessage(), e);
		}
		// With no prerequisites both sets are empty and the answer is true. A code with several
		// transcript rows is met if any one of them qualifies.
		return met.containsAll(needed);
	}
}
