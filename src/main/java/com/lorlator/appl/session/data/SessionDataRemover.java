package com.lorlator.appl.session.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The data kept for a session (table session_data), by session and course.
 */
public final class SessionDataRemover {

	private SessionDataRemover() {
	}

	/** Removes the rows of the session of the course. */
	public static void delete(final Connection connection, final String sessionId, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM session_data WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			// Removing no rows is not an error, and the count of removed rows is ignored.
			ps.executeUpdate();
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, with the SQLException as cause.
			throw new IllegalStateException(e);
		}
	}
}
