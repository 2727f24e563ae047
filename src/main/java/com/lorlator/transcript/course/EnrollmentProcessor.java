package com.lorlator.transcript.course;

import com.lorlator.appl.course.ApprovalState;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.EnrollmentSource;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Moves a learner's transcript entry of a course into the session the learner chose.
 */
public final class EnrollmentProcessor {

	private EnrollmentProcessor() {
	}

	/**
	 * Puts the entry of the enrollment context into the session; an entry that waited for a session
	 * to be chosen is then not started. The caller has checked the course's prerequisites.
	 */
	public static ApprovalState processEnrollment(TransactionContext context, CourseEnrollmentContext enrollment, String sessionId, String userId,
			EnrollmentSource source) throws SQLException {
		// Runs on the request's transaction connection. Nothing is committed here; the request's
		// end commits or rolls back.
		Connection connection = context.getConnection();
		// Only SELECT_SESSION_NEEDED changes, to NOT_STARTED; every other status is written back
		// unchanged.
		CourseStatus status = enrollment.status == CourseStatus.SELECT_SESSION_NEEDED ? CourseStatus.NOT_STARTED : enrollment.status;
		// No row updated becomes an SQLException, so the request's transaction fails instead of
		// reporting success.
		if (!moveToSession(connection, enrollment.recordId, userId, sessionId, status)) {
			throw new SQLException("The user " + userId + " holds no transcript entry " + enrollment.recordId);
		}
		return ApprovalState.SUCCESSFUL;
	}

	/** Puts the user's entry into the session with that status; false where the user holds no such entry. */
	public static boolean moveToSession(Connection connection, String recordId, String userId, String sessionId, CourseStatus status) throws SQLException {
		// user_id in the WHERE clause means another user's entry is never moved, even with its id.
		try (PreparedStatement statement = connection.prepareStatement("UPDATE transcripts SET session_id = ?, status = ? WHERE transcript_id = ? AND user_id = ?")) {
			statement.setString(1, sessionId);
			statement.setInt(2, status.getCode());
			statement.setString(3, recordId);
			statement.setString(4, userId);
			// Any number of updated rows above zero counts as success.
			return statement.executeUpdate() > 0;
		}
	}
}
