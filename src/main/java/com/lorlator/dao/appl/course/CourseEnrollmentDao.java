package com.lorlator.dao.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The learners' enrollments in a session (table course_enrollments), by session and course.
 */
public final class CourseEnrollmentDao {

	private CourseEnrollmentDao() {
	}

	/** Removes the rows of the session of the course. */
	public static void delete(final Connection connection, final String sessionId, final String courseId) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM course_enrollments WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
