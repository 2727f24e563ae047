package com.lorlator.model.competency;

import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * A user's completion of a course or module: its id, whether it is a course (else a module of
 * one), its status, whether it was passed, when it was completed, when it expires and when it
 * was last attempted.
 */
public class CourseCompletion {

	private final String learningId;
	private final boolean course;
	private final CourseStatus status;
	private final boolean passed;
	private final Timestamp completionDate;
	private final Timestamp expiryDate;
	private final Timestamp attemptDate;

	/**
	 * Nothing is checked for null. The timestamps are kept and returned as the same mutable
	 * instances, so changing one changes this completion.
	 */
	public CourseCompletion(String learningId, boolean course, CourseStatus status, boolean passed, Timestamp completionDate,
			Timestamp expiryDate, Timestamp attemptDate) {
		this.learningId = learningId;
		// false means the id is a module's.
		this.course = course;
		this.status = status;
		this.passed = passed;
		this.completionDate = completionDate;
		this.expiryDate = expiryDate;
		this.attemptDate = attemptDate;
	}

	public String getLearningId() {
		return learningId;
	}

	public boolean isCourse() {
		return course;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public boolean isPassed() {
		return passed;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public Timestamp getAttemptDate() {
		return attemptDate;
	}
}
