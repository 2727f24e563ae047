package com.lorlator.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Saves a learner's enrollment in a course session as a new transcript (not started), where the learner has none
 * of that session yet.
 */
public class ModuleStore {

	/** Inserts the enrollment's transcript; does nothing where the learner has one of the session already. */
	public void save(Connection connection, CourseModule2 module) {
		// The NOT EXISTS guard makes this a no-op when the learner already has a transcript of
		// that course and session, so saving twice adds no second row.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcripts (transcript_id, user_id, course_id, session_id, status, start_date)"
				+ " SELECT ?, ?, ?, ?, ?, ? FROM DUAL WHERE NOT EXISTS"
				+ " (SELECT 1 FROM transcripts WHERE user_id = ? AND course_id = ? AND session_id = ?)")) {
			// A new random id on each call; it is used only when a row is inserted.
			ps.setString(1, UUID.randomUUID().toString());
			ps.setString(2, module.getUserId());
			ps.setString(3, module.getCourseId());
			ps.setString(4, module.getSessionId());
			ps.setInt(5, CourseStatus.NOT_STARTED.getCode());
			// Where the enrollment has no date, the time of saving is used.
			ps.setTimestamp(6, module.getEnrollmentDate() != null ? module.getEnrollmentDate() : new Timestamp(System.currentTimeMillis()));
			ps.setString(7, module.getUserId());
			ps.setString(8, module.getCourseId());
			ps.setString(9, module.getSessionId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The enrollment can't be saved", e);
		}
	}
}
