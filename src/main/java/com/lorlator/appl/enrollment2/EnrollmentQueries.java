/*
 * Static look-ups that read course sessions and program items over the caller's JDBC connection
 * and build LearningSession, AssessmentItem and ChargeItem objects from the rows. Each method
 * opens and closes its own statements and wraps any SQLException in an IllegalStateException, so
 * callers handle no checked exceptions. Stored statuses are numbers mapped through
 * SessionStatus.fromCode, so an unknown number reads as PENDING, and a null time_zone column gives
 * a null zone.
 */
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
				// The session id is passed as both id and key, and the code doubles as the sort
				// key; the start and end dates are null and maxAttempts is 0 because the query
				// reads none of them.
				return new LearningSession(rs.getString(1), rs.getString(1), rs.getString(2), courseId, rs.getString(3), rs.getString(4),
						SessionStatus.fromCode(rs.getInt(6)), zone == null ? null : TimeZone.getTimeZone(zone), null, null, 0, rs.getString(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The sessions of the course, by code, as the assessments a learner's results are recorded in. */
	public static java.util.List<com.lorlator.appl.enrollment.AssessmentItem> findSections(Connection connection, String courseId) {
		// Stays empty, never null, when the course has no sessions.
		java.util.List<com.lorlator.appl.enrollment.AssessmentItem> sections = new java.util.ArrayList<>();
		// Ordered by code and then session id, so sessions sharing a code come back in a stable
		// order.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT session_id, code, name, description, time_zone, status FROM course_sessions WHERE course_id = ? ORDER BY code, session_id")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String zone = rs.getString(5);
					sections.add(new com.lorlator.appl.enrollment.AssessmentItem(rs.getString(1), rs.getString(2), courseId, rs.getString(3), rs.getString(4),
							SessionStatus.fromCode(rs.getInt(6)), zone == null ? null : TimeZone.getTimeZone(zone), null, null, null, null));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return sections;
	}

	/**
	 * The active (else pending) session of the course whose items hold the given status (table program_session_items),
	 * with those items; null where the course has no such session.
	 */
	public static LearningSession findSession(Connection connection, String courseId, com.lorlator.appl.course.CourseStatus status) {
		LearningSession session;
		// Descending status puts ACTIVE (1) before PENDING (0), and only the first row is used;
		// within one status the lowest session id wins.
		try (PreparedStatement ps = connection.prepareStatement("SELECT session_id, code, name, description, time_zone, status FROM course_sessions"
				+ " WHERE course_id = ? AND status IN (?, ?) ORDER BY status DESC, session_id")) {
			ps.setString(1, courseId);
			ps.setInt(2, SessionStatus.ACTIVE.getValue());
			ps.setInt(3, SessionStatus.PENDING.getValue());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String zone = rs.getString(5);
				session = new LearningSession(rs.getString(1), rs.getString(1), rs.getString(2), courseId, rs.getString(3), rs.getString(4),
						SessionStatus.fromCode(rs.getInt(6)), zone == null ? null : TimeZone.getTimeZone(zone), null, null, 0, rs.getString(2));
			}
			// Runs only once a session row was found; ascending sequence means getItems() holds
			// the modules in program order.
			try (PreparedStatement items = connection.prepareStatement("SELECT course_id, sequence, satisfied_status, score FROM program_session_items"
					+ " WHERE session_id = ? ORDER BY sequence")) {
				items.setString(1, session.getId());
				try (ResultSet rs = items.executeQuery()) {
					while (rs.next()) {
						// The item gets no schedule, no due date and 0 due days, since only
						// course, sequence, status and score are read.
						ChargeItem item = new ChargeItem(rs.getString(1), session.getId(), rs.getInt(2), null, null, 0);
						// Satisfied only where a status was given and its code equals the stored
						// satisfied_status: with code 4 a stored 4 gives true and a stored 2 gives
						// false; a null status leaves every item unsatisfied.
						item.setResult(status != null && status.getCode() == rs.getInt(3), rs.getFloat(4));
						session.getItems().add(item);
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return session;
	}
}
