package com.lorlator.tx.catalogviewer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The roster figures of the catalog's courses: how many users are enrolled in a course's sessions,
 * the seats left, and whether its page links to the roster (table course_sessions and its
 * registered_users, seats_limit and status columns).
 */
public class CourseRosterStats {

	private final Connection connection;
	/** Whether the viewer may see the rosters of courses. */
	private final boolean rosterVisible;

	public CourseRosterStats(final Connection connection, final boolean rosterVisible) {
		this.connection = connection;
		this.rosterVisible = rosterVisible;
	}

	/** The number of users enrolled in the sessions of the course. */
	public int getEnrollmentCount(final String courseId) {
		// COALESCE turns the NULL sum of a course with no sessions into 0.
		try (PreparedStatement ps = connection.prepareStatement("SELECT COALESCE(SUM(registered_users), 0) FROM course_sessions WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, so callers see no SQLException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The seats of the course with the enrolled count given: the seats left of its limited sessions
	 * (null where none is limited), and closed where none of its sessions is active.
	 */
	public RosterSummary getSummary(final String courseId, final int enrollmentCount) {
		// An aggregate without GROUP BY always yields exactly one row, which is why rs.next()
		// below is not checked.
		try (PreparedStatement ps = connection.prepareStatement("SELECT COALESCE(SUM(seats_limit), 0), COUNT(*), "
				+ "COALESCE(SUM(CASE WHEN status = 1 THEN 1 ELSE 0 END), 0) FROM course_sessions WHERE course_id = ?")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				final int limit = rs.getInt(1);
				// A total limit of 0 means no limited session and gives null (no limit). Seats
				// never go below 0: a limit of 20 with 23 enrolled gives 0.
				final Integer seats = limit > 0 ? Integer.valueOf(Math.max(0, limit - enrollmentCount)) : null;
				// Closed only when the course has sessions and none of them has status 1; a course
				// with no sessions is not closed.
				return new RosterSummary(seats, rs.getInt(2) > 0 && rs.getInt(3) == 0);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the course's page links to its roster: the viewer may see rosters and users are enrolled. */
	public boolean shouldShowRoster(final String courseId) {
		// When rosters are not visible, the enrollment query is never run.
		return rosterVisible && getEnrollmentCount(courseId) > 0;
	}
}
