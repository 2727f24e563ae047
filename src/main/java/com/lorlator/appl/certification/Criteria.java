package com.lorlator.appl.certification;

/**
 * The criteria a certification sets on a linked course, by the course's id.
 */
public class Criteria {

	private final String courseId;

	public Criteria(final String courseId) {
		// Kept as given; a null course id is not refused here.
		this.courseId = courseId;
	}

	public String getCourseId() {
		return courseId;
	}
}
