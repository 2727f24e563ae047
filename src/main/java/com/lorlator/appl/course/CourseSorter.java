package com.lorlator.appl.course;

import com.lorlator.util.MessageBundle;

/**
 * An order of courses; the bundle gives the language their titles are compared in.
 */
public interface CourseSorter {

	/**
	 * Same shape as CourseRules.compare, but over Course, not Course2.
	 */
	int compare(MessageBundle bundle, Course first, Course second);
}
