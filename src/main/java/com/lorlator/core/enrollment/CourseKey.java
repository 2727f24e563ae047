package com.lorlator.core.enrollment;

import java.util.Objects;

/** What a course record is looked up by: its learner and course. */
public final class CourseKey {
	final String userId;
	final String courseId;

	public CourseKey(String userId, String courseId) {
		this.userId = userId;
		this.courseId = courseId;
	}

	/**
	 * Equal when both ids match, nulls included. hashCode uses the same two fields, so keys work
	 * in hash maps.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CourseKey && Objects.equals(userId, ((CourseKey) o).userId) && Objects.equals(courseId, ((CourseKey) o).courseId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, courseId);
	}
}
