package com.lorlator.appl.course;

/**
 * A user's transcript entry of a course: who holds it, for which course.
 */
public class AssignedCourseBean {

	/**
	 * Both ids are set once and never change; null is kept as given.
	 */
	private final String userId;
	private final String courseId;

	public AssignedCourseBean(String userId, String courseId) {
		this.userId = userId;
		this.courseId = courseId;
	}

	public String getUserId() {
		return userId;
	}

	public String getCourseId() {
		return courseId;
	}
}
