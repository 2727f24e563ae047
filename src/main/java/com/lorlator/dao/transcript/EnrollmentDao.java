package com.lorlator.dao.transcript;

import java.sql.Connection;

/**
 * Reads and writes the enrollments (transcript records) of users in courses and sessions, over
 * the connection it is given.
 */
public class EnrollmentDao {

	private final Connection connection;

	public EnrollmentDao(Connection connection) {
		this.connection = connection;
	}
}
