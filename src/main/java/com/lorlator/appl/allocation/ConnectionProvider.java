package com.lorlator.appl.allocation;

import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sessions of the catalog on a connection.
 */
public class ConnectionProvider {

	private final Connection connection;

	public ConnectionProvider(Connection connection) {
		this.connection = connection;
	}

	/** The session of the course; null where there is none. The site is the one of the database. */
	public CourseFilter findSession(String siteId, String courseId, String sessionId) {
		// siteId is not used; the course is looked up on this connection.
		Course course = Course.find(connection, courseId);
		// An id missing from the course's session map also gives null.
		return course == null ? null : course.getSessions().get(sessionId);
	}

	/**
	 * The context is not used.
	 */
	public ConnectionProvider(Connection connection, ContextManager context) {
		this(connection);
	}

	/** The sessions of the course, each as an enrollment page offers it; none where there is no such course. */
	public List<ChargeRecord> loadSessions(String courseId) {
		List<ChargeRecord> sessions = new ArrayList<>();
		Course course = Course.find(connection, courseId);
		if (course != null) {
			for (CourseFilter session : course.getSessions().values()) {
				sessions.add(new ChargeRecord(session));
			}
		}
		return sessions;
	}

	/** Fills in each course tree item, listed under its session code, when that session runs (table course_sessions). */
	public void saveAll(final com.google.common.collect.Multimap<String, com.lorlator.appl.course.Course> itemsBySession) {
		// Sessions are matched by code. Where several share a code, the first row returned is
		// used, in no set order.
		try (java.sql.PreparedStatement ps = connection.prepareStatement("SELECT start_date, end_date FROM course_sessions WHERE code = ?")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course>> entry : itemsBySession.asMap().entrySet()) {
				ps.setString(1, entry.getKey());
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (final com.lorlator.appl.course.Course item : entry.getValue()) {
							item.setWindow(new com.lorlator.appl.course.ScheduleWindow(rs.getTimestamp(1), rs.getTimestamp(2)));
						}
					}
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
