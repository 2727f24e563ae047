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

	/** Forgets what is kept of a user's courses; this manager keeps nothing, the course tree is read anew each time. */
	public void clearCache(Connection connection, String userId) {
	}

	/** Finds the catalog records of courses. */
	public com.lorlator.appl.CourseFinder getCourseFinder() {
		// Every call returns the same shared finder held in CourseRecord.defaultFinder.
		return com.lorlator.appl.CourseRecord.defaultFinder;
	}
}
