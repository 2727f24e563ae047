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
			// Rows of every user of the session are removed; if no rows match, this is not an
			// error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the user has flagged the course (table course_flags). */
	public static boolean isFlagged(final Connection connection, final com.lorlator.appl.course.Course2 course, final String userId) throws java.sql.SQLException {
		// SQLException is passed on rather than wrapped, so callers must handle it; the course is
		// matched by its id field.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM course_flags WHERE course_id = ? AND user_id = ?")) {
			ps.setString(1, course.id);
			ps.setString(2, userId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				// Any row means flagged; the number of rows does not matter.
				return rs.next();
			}
		}
	}
}
