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

	public final String userId;
	public final String firstName;
	public final String lastName;
	public final String middleName;
	public final int duration;
	public final Module mode;
	public final String courseId;
	public final String category;
	/**
	 * Boxed, so credits may be null, unlike duration, which is a plain int.
	 */
	public final Integer credits;
	public final Timestamp timestamp;
	public final CourseStatus status;

	/**
	 * Every field is final and set once. The Module and status are held as given.
	 */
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
