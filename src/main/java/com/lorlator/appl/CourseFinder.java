package com.lorlator.appl;

import java.sql.Connection;

/**
 * Finds the catalog record of a course by its id.
 */
public interface CourseFinder {

	/**
	 * Looks up over the caller's connection; what an unknown id gives depends on the
	 * implementation.
	 */
	CourseRecord find(Connection connection, String courseId);
}
