package com.lorlator.appl.course;

import com.lorlator.util.MessageBundle;

/**
 * The order of two courses, read with the user's message bundle.
 */
public interface CourseRules {

	/**
	 * Compares Course2 values; CourseSorter has the same shape for Course.
	 */
	int compare(MessageBundle bundle, Course2 first, Course2 second);
}
