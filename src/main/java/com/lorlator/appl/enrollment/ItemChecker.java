package com.lorlator.appl.enrollment;

import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.allocation.CourseSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the session a transcript record runs in.
 */
public final class ItemChecker {

	private ItemChecker() {
	}

	/** The session of the course with that code, with its seats and whether it is still open (status 1); null where there is none. */
	public static CourseSession findSession(final Connection conn, final String courseId, final String sessionCode) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT session_id, seats_limit, registered_users, status FROM course_sessions WHERE course_id = ? AND code = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionCode);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				final CourseSession session = new CourseSession(rs.getString(1), courseId, rs.getInt(2));
				session.setEnrolledCount(rs.getInt(3));
				session.setActive(rs.getInt(4) == 1);
				return session;
			}
		}
	}

	/** What a session does once its learners complete it, unless set otherwise. */
	public static final CompletionAction DEFAULT_ACTION = CompletionAction.DO_NOTHING;
}
