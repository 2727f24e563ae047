package com.lorlator.appl.allocation;

import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;

import java.sql.Connection;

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
}
