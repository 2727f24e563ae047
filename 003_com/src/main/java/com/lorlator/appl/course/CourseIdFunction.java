/*
 * Guava function mapping a course to its id string.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

final class CourseIdFunction implements Function<Course2, String> {
	@Override
	public String apply(Course2 course) {
		return course.getId();
	}
}
