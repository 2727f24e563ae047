/*
 * Guava predicate that accepts a course only when its isEnabled flag is true.
 */
package com.lorlator.appl.courselist;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.Course;

class IsEnabledPredicate
		implements Predicate<Course> {
	IsEnabledPredicate(CourseFilterModel owner) {
		this.owner = owner;
	}

	@Override
	public boolean apply(Course input) {
		return input.isEnabled();
	}

	final CourseFilterModel owner;
}
