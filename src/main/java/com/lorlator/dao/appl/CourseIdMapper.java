package com.lorlator.dao.appl;

import com.lorlator.dao.appl.course.CourseDao;

import java.sql.Connection;
import java.util.List;

/**
 * Static look-ups of course ids (table courses).
 */
public class CourseIdMapper {

	private CourseIdMapper() {
	}

	/** The ids of all courses. */
	public static List<String> getAllIds(Connection connection) {
		return CourseDao.getCourseIds(connection);
	}
}
