/*
 * Reads one row of course_sessions by session id and builds an AssessmentItem from it, including
 * the names of the course's tutors. find runs the session query first. tutorIds then runs a second
 * query on the same connection, using the course id read from that row, and UserName.load turns
 * those ids into names. SQL errors are not caught here; they reach the caller.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.user.name.UserName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Loads a course session with its learning type and the tutors of its course.
 */
public class TranscriptItem {

	private static final String SELECT_SESSION = "SELECT session_id, code, course_id, name, description, status, time_zone, start_date, end_date, learning_type FROM course_sessions WHERE session_id = ?";
	private static final String SELECT_TUTORS = "SELECT user_id FROM course_instructors WHERE course_id = ?";

	private final Connection connection;

	public TranscriptItem(Connection connection) {
		this.connection = connection;
	}

	/** The session of the given id, or null where there is none. */
	public AssessmentItem find(String sessionId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_SESSION)) {
			ps.setString(1, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				// With no matching row there is no session, so null is returned before any tutor
				// query runs.
				if (!rs.next())
					return null;
				String courseId = rs.getString(3);
				String zone = rs.getString(7);
				// A null time_zone column stays null rather than becoming a default zone, and an
				// unknown stored status number reads as PENDING through fromValue.
				return new AssessmentItem(rs.getString(1), rs.getString(2), courseId, rs.getString(4), rs.getString(5),
						SessionStatus.fromValue(rs.getInt(6)), zone != null ? TimeZone.getTimeZone(zone) : null,
						rs.getTimestamp(8), rs.getTimestamp(9), rs.getString(10),
						UserName.load(connection, tutorIds(courseId), true));
			}
		}
	}

	private Set<String> tutorIds(String courseId) throws SQLException {
		// A set, so an instructor listed twice for the course is loaded once.
		Set<String> ids = new HashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_TUTORS)) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					ids.add(rs.getString(1));
			}
		}
		return ids;
	}
}
