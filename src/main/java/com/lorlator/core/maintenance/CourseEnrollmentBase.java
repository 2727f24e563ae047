package com.lorlator.core.maintenance;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * One course taken by one learner, as the progress and grade tables hold it: who (the id and
 * name parts), the course, how it was taken (mode, duration, category, credits), when it
 * started and where it stands.
 */
public class CourseEnrollmentBase {

	protected final String userId;
	protected final String firstName;
	protected final String lastName;
	protected final String middleName;
	protected final int duration;
	protected final Module mode;
	protected final String courseId;
	protected final String category;
	protected final Integer credits;
	protected final Timestamp timestamp;
	protected final CourseStatus status;

	public CourseEnrollmentBase(String userId, String firstName, String lastName, String middleName, int duration,
			Module mode, String courseId, String category, Integer credits, Timestamp timestamp, CourseStatus status) {
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.duration = duration;
		this.mode = mode;
		this.courseId = courseId;
		this.category = category;
		this.credits = credits;
		this.timestamp = timestamp;
		this.status = status;
	}
}
