package com.lorlator.appl.enrollment;

import com.lorlator.appl.CompletionAction;
import com.lorlator.appl.SessionDeleter;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.persistence.DataAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Looks up the session a transcript record runs in.
 */
public final class ItemChecker {

	private ItemChecker() {
	}

	/** The session of the course with that code, with its seats and whether it is still open (status 1); null where there is none. */
	public static CourseSession findSession(final Connection conn, final String courseId, final String sessionCode) throws SQLException {
		// Only the first row is read where several sessions of the course share the code.
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT session_id, seats_limit, registered_users, status FROM course_sessions WHERE course_id = ? AND code = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionCode);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// The third argument is the seat limit; the enrolled count is set apart.
				final CourseSession session = new CourseSession(rs.getString(1), courseId, rs.getInt(2));
				session.setEnrolledCount(rs.getInt(3));
				// Any status other than 1 makes the session inactive.
				session.setActive(rs.getInt(4) == 1);
				return session;
			}
		}
	}

	/** What a session does once its learners complete it, unless set otherwise. */
	public static final CompletionAction DEFAULT_ACTION = CompletionAction.DO_NOTHING;

	/** Removes the items of the session of the course (the one with that id, or all where none is given). */
	public static void deleteSessionItems(final SessionDeleter deleter, final Connection conn, final String sessionId, final String courseId,
			final String itemId, final DataAccess dataAccess) {
		// The item clause is added only with an item id, so two or three parameters are bound to
		// match.
		try (PreparedStatement ps = conn.prepareStatement("DELETE FROM session_items WHERE session_id = ? AND course_id = ?"
				+ (itemId == null ? "" : " AND item_id = ?"))) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			if (itemId != null) {
				ps.setString(3, itemId);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the container module (a program or learning path) holds the course; the courses of
	 * each container looked up are kept in the cache, by container id.
	 */
	public static boolean isSatisfied(final Connection conn, final String courseId, final String containerId,
			final Map<String, Set<String>> cache) {
		// The caller owns the cache; each container is queried once per cache.
		Set<String> courses = cache.get(containerId);
		if (courses == null) {
			courses = new HashSet<>();
			try (PreparedStatement ps = conn.prepareStatement("SELECT course_id FROM learning_path_items WHERE module_id = ?")) {
				ps.setString(1, containerId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						courses.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			// A container with no courses is cached as an empty set, so it is not queried again.
			cache.put(containerId, courses);
		}
		return courses.contains(courseId);
	}

	/** The session of the course with that code, as {@link #findSession}; null where there is none. */
	public static CourseSession findInstance(final Connection conn, final String courseId, final String sessionCode) {
		try {
			// The checked exception is wrapped so callers need not declare it.
			return findSession(conn, courseId, sessionCode);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
