package com.lorlator.appl.course;

import com.lorlator.appl.Course;

import java.sql.Connection;

/**
 * Finds the application's courses.
 */
public class CourseManager {

	/** The course with the given id; fails if there is none. */
	public Course getCourse(Connection connection, String courseId) {
		return Course.load(connection, courseId);
	}
}
