package com.lorlator.dao.appl.session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The links of a session to other items (table session_links), by session and course.
 */
public class SessionLinkDao {

	private final Connection connection;

	public SessionLinkDao(final Connection connection) {
		this.connection = connection;
	}

	/** Removes the rows of the session of the course. */
	public void delete(final String sessionId, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM session_links WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			// Removes every row of that session and course. Finding no rows is not an error, and
			// the count is not used.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
