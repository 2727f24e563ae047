package com.lorlator.transcript.course;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;

/**
 * An enrollment in progress, kept in the user session's enrollment state while it is processed: the
 * course, the training record, the session, the record's status, and whether the learner confirmed it.
 */
public class CourseEnrollmentContext implements Serializable {

	/**
	 * Kept in the user session, so every field must stay Serializable as well.
	 */
	private static final long serialVersionUID = 1L;

	public String courseId;
	public String recordId;
	public String sessionId;
	public CourseStatus status;
	public boolean confirmed;
}
