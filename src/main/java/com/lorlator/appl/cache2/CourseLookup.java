package com.lorlator.appl.cache2;

import com.lorlator.appl.CachedObject;

import java.sql.Connection;

/**
 * Finds a course as the caches keep it, by its id.
 */
public interface CourseLookup {

	/** The course of the id; null when there is no such course. */
	CachedObject findCourse(Connection connection, String courseId);
}
