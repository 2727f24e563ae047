package com.lorlator.appl.course;

/**
 * A course linked to a certification, by its id.
 */
public class LinkedCourse {

	private final String courseId;

	/**
	 * The id is kept as given; a null id is not refused.
	 */
	public LinkedCourse(final String courseId) {
		this.courseId = courseId;
	}

	public String getCourseId() {
		return courseId;
	}
}
