/*
 * Guava function rendering a course's weight as a string via String.valueOf.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;

final class CourseWeightFunction implements Function<Course2, String> {
	@Override
	public String apply(Course2 course) {
		return String.valueOf(course.getWeight());
	}
}
