package com.lorlator.appl.navigation;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.allocation.EnrollmentStatus;

/**
 * A section (class) of a course as the pages lead to it.
 */
public class CourseSection extends CourseItem {

	public CourseSection(final String courseId, final String id, final String code, final EnrollmentStatus status) {
		// All four values go to CourseItem as given.
		super(courseId, id, code, status);
	}
}
