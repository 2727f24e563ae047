package com.lorlator.dao.appl.course;

import java.sql.Connection;

/**
 * Writes the items (modules) of the courses that content packages are imported as.
 */
public class CourseItemDao {

	private final Connection connection;

	public CourseItemDao(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}
}
