package com.lorlator.appl.enrollment2;

import com.lorlator.appl.enrollment.SessionStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TimeZone;

/** Look-ups of the enrollment path. */
public final class EnrollmentQueries {

	private EnrollmentQueries() {
	}

	/** The session of a course (a program's session where the course is a program); null if there is none. */
	public static LearningSession findProgram(Connection connection, String courseId, String sessionId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT session_id, code, name, description, time_zone, status FROM course_sessions WHERE course_id = ? AND session_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String zone = rs.getString(5);
				return new LearningSession(rs.getString(1), rs.getString(1), rs.getString(2), courseId, rs.getString(3), rs.getString(4),
						SessionStatus.fromCode(rs.getInt(6)), zone == null ? null : TimeZone.getTimeZone(zone), null, null, 0, rs.getString(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
