/*
 * Guava function mapping a numeric string to its CourseStatus.
 */
package com.lorlator.transaction.manager;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseStatus;

class CourseIdParser implements Function<String, CourseStatus> {

	final ReviewContext context;
	
	CourseIdParser(ReviewContext context) {
		this.context = context;
	}
	
	@Override
	public CourseStatus apply(String courseId) {
		// Parses in base 10, so "07" gives 7; null or non-numeric input throws
		// NumberFormatException.
		return CourseStatus.fromValue(Integer.parseInt(courseId));
	}

}
