package com.lorlator.dao.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Keeps the course enrollment list in step with the learner's enrollments. */
public final class EnrollmentSyncDao {

	private EnrollmentSyncDao() {
	}

	/** Enters the learner in the course's enrollments, once. */
	public static void sync(Connection connection, String userId, String courseId) {
		// The existence check looks only at course and user, so a row for any session of the
		// course counts as entered. Repeat calls add no row.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO course_enrollments (session_id, course_id, user_id) SELECT '', ?, ? FROM DUAL"
						+ " WHERE NOT EXISTS (SELECT 1 FROM course_enrollments WHERE course_id = ? AND user_id = ?)")) {
			// Course and user are bound twice: once as the inserted values and once for the check.
			ps.setString(1, courseId);
			ps.setString(2, userId);
			ps.setString(3, courseId);
			ps.setString(4, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
