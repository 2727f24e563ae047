package com.lorlator.appl;

import com.lorlator.appl.allocation.PromptMode;

import java.util.TimeZone;

/**
 * A session (class) of a course: its id, code and names, the course it belongs to, its time
 * zone and passing score, as stored in the course_sessions table.
 */
public class CourseFilter implements com.lorlator.appl.enrollment.CourseSession2 {

	private final String id;
	private String code;
	private String name;
	private String description;
	private String courseKey;
	private String courseCode;
	private String learningId;
	private String externalCode;
	private float passingScore;
	private String timeZone;
	private boolean skipped;
	private PromptMode status;

	/**
	 * Every field but the id stays null, 0 or false.
	 */
	public CourseFilter(String id) {
		this.id = id;
	}

	CourseFilter(String id, String code, String name, String description, String courseKey, String courseCode, String learningId,
			String externalCode, float passingScore, String timeZone, boolean skipped, PromptMode status) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.description = description;
		this.courseKey = courseKey;
		this.courseCode = courseCode;
		this.learningId = learningId;
		this.externalCode = externalCode;
		this.passingScore = passingScore;
		this.timeZone = timeZone;
		this.skipped = skipped;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	/** The key of the session: its id. */
	public String getKey() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The id of the course the session belongs to. */
	public String getCourseKey() {
		return courseKey;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getExternalCode() {
		return externalCode;
	}

	public float getPassingScore() {
		return passingScore;
	}

	public TimeZone getTimeZone() {
		// A null or empty zone falls back to the JVM default. An id TimeZone does not know reads
		// as GMT.
		return timeZone == null || timeZone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
	}

	/** A skipped session is left out of enrollment and charging. */
	public boolean isSkipped() {
		return skipped;
	}

	/** The session's state for enrollment. */
	public PromptMode getStatus() {
		return status;
	}

	public PromptMode getPromptMode() {
		return status;
	}

	/** The kind of session, as the session editor groups them: its state for enrollment. */
	@Override
	public PromptMode getSessionType() {
		return status;
	}

	public String getCourseId() {
		return courseKey;
	}

	/** The session as its list shows it: name and code, and its charge where it has one. */
	public String getLabel(java.util.Locale locale, java.sql.Connection connection, TimeZone zone, java.util.Map<String, String> charges) {
		String charge = charges == null ? null : charges.get(id);
		// For example, name "Intro", code "S1" and charge "25.0 USD" give "Intro (S1) 25.0 USD". A
		// null name prints as empty, and a null code is replaced by the id.
		return (name == null ? "" : name) + " (" + (code == null ? id : code) + ")" + (charge == null ? "" : " " + charge);
	}

	/** How many users are enrolled in the session. */
	public int countEnrollments(com.lorlator.core.ContextManager context, java.sql.Connection connection) {
		try (java.sql.PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM transcripts WHERE course_id = ? AND session_id = ?")) {
			statement.setString(1, courseKey);
			statement.setString(2, id);
			try (java.sql.ResultSet rows = statement.executeQuery()) {
				// COUNT(*) always returns one row.
				rows.next();
				return rows.getInt(1);
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException("The enrollments of session " + id + " can't be counted: " + e.getMessage(), e);
		}
	}

	/**
	 * Whether the session's enrollment window (course_sessions.enroll_start_date to enroll_end_date)
	 * is open now; a bound that is not set leaves the window open on that side.
	 */
	public boolean isEnrollmentOpen(java.sql.Connection connection) {
		// The window is compared with the database's clock, not this JVM's. An id with no row
		// reads as closed.
		try (java.sql.PreparedStatement statement = connection.prepareStatement(
				"SELECT 1 FROM course_sessions WHERE session_id = ? AND (enroll_start_date IS NULL OR enroll_start_date <= CURRENT_TIMESTAMP)"
				+ " AND (enroll_end_date IS NULL OR enroll_end_date >= CURRENT_TIMESTAMP)")) {
			statement.setString(1, id);
			try (java.sql.ResultSet rs = statement.executeQuery()) {
				return rs.next();
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException("The session " + id + " can't be read: " + e.getMessage(), e);
		}
	}

	/** A copy of the session, for the records that extend one. */
	protected CourseFilter(CourseFilter session) {
		// The group list is shared with the source, not copied.
		this(session.id, session.code, session.name, session.description, session.courseKey, session.courseCode, session.learningId,
				session.externalCode, session.passingScore, session.timeZone, session.skipped, session.status);
		this.startDate = session.startDate;
		this.endDate = session.endDate;
		this.hidden = session.hidden;
		this.groupIds = session.groupIds;
	}

	/** The session's charges (session_charge rows, the alternate ones or the others) as its list shows them, by session id. */
	public java.util.Map<String, String> getCharges(java.sql.Connection connection, boolean alternate) {
		java.util.Map<String, String> charges = new java.util.HashMap<>();
		// The rows are keyed by item_id, which equals this session's id, so the map holds at most
		// one entry and the last row wins.
		try (java.sql.PreparedStatement statement = connection.prepareStatement("SELECT item_id, amount, currency FROM session_charge WHERE item_id = ? AND alternate = ?")) {
			statement.setString(1, id);
			statement.setBoolean(2, alternate);
			try (java.sql.ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					// For example, amount 25 with currency USD gives "25.0 USD", and a null
					// currency leaves just "25.0".
					charges.put(rows.getString(1), rows.getDouble(2) + (rows.getString(3) == null ? "" : " " + rows.getString(3)));
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException("The charges of session " + id + " can't be read: " + e.getMessage(), e);
		}
		return charges;
	}

	private java.sql.Timestamp startDate;
	private java.sql.Timestamp endDate;
	private boolean hidden;
	/**
	 * The list starts empty, so a session is visible to every group until setSchedule sets its
	 * groups.
	 */
	private java.util.List<String> groupIds = java.util.Collections.emptyList();

	/** The dates the session runs from and until (course_sessions.start_date, end_date); an open end where a date is not set. */
	public com.lorlator.util.DateRange<java.sql.Timestamp> getDateRange() {
		return new com.lorlator.util.DateRange<java.sql.Timestamp>(startDate, endDate);
	}

	/** A hidden session (course_sessions.hidden) is offered to no learner. */
	public boolean isHidden() {
		return hidden;
	}

	/** Whether members of the given user groups see the session: everyone where it is limited to no group (course_session_groups). */
	public boolean isVisibleTo(java.util.Collection<String> groups) {
		// A session limited to groups is visible when it shares at least one of them.
		// Collections.disjoint throws NullPointerException on a null collection.
		return groupIds.isEmpty() || !java.util.Collections.disjoint(groupIds, groups);
	}

	/** Sets when the session runs, whether it is hidden and the user groups it is limited to, as its course reads them. */
	void setSchedule(java.sql.Timestamp startDate, java.sql.Timestamp endDate, boolean hidden, java.util.List<String> groupIds) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.hidden = hidden;
		this.groupIds = groupIds;
	}
}
