package com.lorlator.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Writes learners' new enrollments: the transcript record of each (table transcripts). */
public class AssignmentWriter {

	/** Inserts the entry's transcript record, its session found by code; whether the row was written. */
	public boolean save(final Connection connection, final CourseRecordEntry entry) throws SQLException {
		// The session is found by code inside the insert. When no session has that code,
		// session_id is left null; when several do, the lowest id is taken.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcripts (transcript_id, user_id, course_id, session_id,"
				+ " status, start_date, last_updated_by) VALUES (?, ?, ?, (SELECT MIN(session_id) FROM course_sessions WHERE code = ?), ?, ?, ?)")) {
			ps.setString(1, entry.getRecord().getId());
			ps.setString(2, entry.getRecord().getUserId());
			ps.setString(3, entry.getRecord().getCourseId());
			ps.setString(4, entry.getSessionCode());
			ps.setInt(5, entry.getRecord().getStatus().getCode());
			ps.setTimestamp(6, entry.getRecord().getStartDate());
			ps.setString(7, entry.getCreatedBy());
			// True only when exactly one row was inserted.
			return ps.executeUpdate() == 1;
		}
	}
}
