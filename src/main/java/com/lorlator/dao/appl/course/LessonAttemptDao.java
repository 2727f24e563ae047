package com.lorlator.dao.appl.course;

import java.sql.Connection;

/**
 * Reads the attempts of the lessons of a course, on the connection of the request.
 */
public class LessonAttemptDao {

	/**
	 * The connection is only held here; the caller opens and closes it.
	 */
	private final Connection connection;

	public LessonAttemptDao(Connection connection) {
		this.connection = connection;
	}
}
