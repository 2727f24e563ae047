package com.lorlator.catalog;

import com.lorlator.appl.enrollment.ContainerNode;

/**
 * What the session editor may change of a course.
 */
public final class CourseFeatures {

	private CourseFeatures() {
	}

	/** Whether the sessions' extra settings may be edited: for a course that has sessions. */
	public static boolean isEditable(ContainerNode course) {
		// A course without sessions gives false; a null course throws NullPointerException.
		return !course.getSessions().isEmpty();
	}
}
