package com.lorlator.appl.section;

import com.lorlator.appl.enrollment.CourseItem;

import java.util.List;

/**
 * A course item that has sections linked to it (grade-book section rows); a roster entry
 * (allocation.EnrollmentHolder) reads them when it loads.
 */
public interface LinkedCourse {

	/**
	 * Each linked section comes back as a course item.
	 */
	List<CourseItem> getLinkedSections();
}
