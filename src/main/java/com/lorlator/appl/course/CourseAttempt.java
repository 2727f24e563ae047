package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * One attempt of a learner at a course: the enrollment the course's transcript entries are
 * written under. The course cache keeps them by course id and attempt number.
 */
public class CourseAttempt {

	private final String courseId;
	private final int attemptNumber;
	private final String userId;
	private int flags;
	private Timestamp startTime;
	private Timestamp endTime;

	/**
	 * The course, attempt number and user are fixed. The start and end times can be set again
	 * later.
	 */
	public CourseAttempt(final String courseId, final int attemptNumber, final String userId, final int flags,
			final Timestamp startTime, final Timestamp endTime) {
		this.courseId = courseId;
		this.attemptNumber = attemptNumber;
		this.userId = userId;
		this.flags = flags;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getCourseId() {
		return courseId;
	}

	public int getAttemptNumber() {
		return attemptNumber;
	}

	/** The attempt's flags (bits of the guard flags of the completion rules). */
	public int getFlags() {
		return flags;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(final Timestamp startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(final Timestamp endTime) {
		this.endTime = endTime;
	}
}
