package com.lorlator.dao.appl.course;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The learners' last access to a course and session (table course_access).
 */
public class CourseAccess {

	private final Connection connection;

	private final ContextManager context;

	public CourseAccess(final Connection connection, final ContextManager context) {
		this.connection = connection;
		this.context = context;
	}

	/** Removes the access rows of the session of the course; of that user only where a user is given. */
	public void delete(final String sessionId, final String courseId, final String userId) {
		// The user filter and its third parameter must stay in step; with a null user, the rows of
		// every user of the session are removed.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_access WHERE course_id = ? AND session_id = ?"
				+ (userId == null ? "" : " AND user_id = ?"))) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			if (userId != null) {
				ps.setString(3, userId);
			}
			// Deleting no rows is not an error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
