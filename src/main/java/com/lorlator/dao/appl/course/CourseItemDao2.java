/*
 * Counts a session's rows in course_assignments through the connection given at construction, and
 * turns any SQL failure into an unchecked exception that names the session.
 */
package com.lorlator.dao.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Counts the items (assignments) of a course session.
 */
public class CourseItemDao2 {

	private final Connection connection;

	public CourseItemDao2(Connection connection) {
		this.connection = connection;
	}

	public int countItems(String courseId, String sessionId) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM course_assignments WHERE session_id = ?")) {
			statement.setString(1, sessionId);
			try (ResultSet rows = statement.executeQuery()) {
				// COUNT(*) without GROUP BY always returns exactly one row, holding 0 when the
				// session has no assignments, so the result of next() needs no check.
				rows.next();
				return rows.getInt(1);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The items of session " + sessionId + " can't be counted: " + e.getMessage(), e);
		}
	}
}
