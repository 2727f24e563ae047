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
		Course course = Course.find(connection, courseId);
		return course == null ? null : course.getSessions().get(sessionId);
	}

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
}
