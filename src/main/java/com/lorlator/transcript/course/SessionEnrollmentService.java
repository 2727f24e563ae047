package com.lorlator.transcript.course;

import com.lorlator.appl.AppArea;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.EnrollmentSource;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EnrollmentContextFactory;
import com.lorlator.util.ErrorMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Enrollments of a learner into sessions of courses, for the transaction that asks for them.
 */
public class SessionEnrollmentService {

	/**
	 * Whether the user's entry (enrollmentId) may move to the session: null where it may, else why
	 * not (the session's enrollment window is not open).
	 */
	public ErrorMessage checkEnrollment(Connection connection, ResourceBundle bundle, AccessRights access, Course course, String enrollmentId,
			String sessionId, User user, boolean waitlist, boolean administrator, AppArea area, boolean preview) {
		// A session id the course doesn't list gets its own message, before the enrollment window
		// is asked about.
		CourseFilter session = course.getSessions().get(sessionId);
		if (session == null) {
			return new ErrorMessage(ActionOutcome.SESSION_NOT_AVAILABLE.descBundleKey);
		}
		// Null means the move may go ahead. The other parameters don't change the answer.
		return session.isEnrollmentOpen(connection) ? null : new ErrorMessage(ActionOutcome.NOT_IN_ENROLLMENT_PERIOD.descBundleKey);
	}

	/**
	 * Enrolls the user in the session: the user's entry of the course is put into it. The messages
	 * of what failed, by session id; empty when it went through.
	 */
	public Map<String, String> validateEnrollment(Connection connection, ResourceBundle bundle, String courseId, CourseFilter session, String sessionId,
			EnrollmentContextFactory request, boolean administrator, boolean confirmed, boolean waitlist, TransactionContext context, String approverId,
			EnrollmentSource source, Map<String, String> charges, boolean paid, String paymentId, double amount, String currency, String userId,
			UserSession userSession, boolean notify) {
		Map<String, String> errors = new HashMap<>();
		try {
			String recordId = null;
			CourseStatus status = null;
			// Only the first row is read. A user with no record of the course leaves recordId
			// null.
			try (PreparedStatement statement = connection.prepareStatement("SELECT transcript_id, status FROM transcripts WHERE course_id = ? AND user_id = ?")) {
				statement.setString(1, courseId);
				statement.setString(2, userId);
				try (ResultSet rows = statement.executeQuery()) {
					if (rows.next()) {
						recordId = rows.getString(1);
						status = CourseStatus.fromCode(rows.getInt(2));
					}
				}
			}
			// The null check short-circuits, so moveToSession never runs without a record. A
			// missing record and a refused move give the same message under the session id.
			if (recordId == null || !EnrollmentProcessor.moveToSession(connection, recordId, userId, sessionId, status)) {
				String key = ActionOutcome.ENROLLMENT_NOT_AVAILABLE.descBundleKey;
				// Falls back to the key itself where the bundle has no text for it, so the map
				// never holds null.
				errors.put(sessionId, bundle.containsKey(key) ? bundle.getString(key) : key);
			}
		} catch (SQLException e) {
			// Database failures aren't put in the map. They go up unchecked, with the SQLException
			// as cause.
			throw new IllegalStateException("The enrollment in session " + sessionId + " can't be written: " + e.getMessage(), e);
		}
		return errors;
	}
}
