/*
 * Immutable value object for one learner's exam enrollment: the enrollment and submission keys,
 * the learner's identifiers and names, the enrollment status, a remark and a selection. The
 * constructor sets every field once and the getters only read them; nothing is checked, so any
 * argument may be null.
 */
package com.lorlator.appl.exam;

import com.lorlator.appl.course.EnrollmentStatus;

/**
 * A learner's enrollment in an exam with the submission (attempt) to grade.
 */
public class ExamEnrollment {

	private final String enrollKey;
	private final String submissionKey;
	private final String userId;
	private final String pid;
	private final String firstName;
	private final String lastName;
	private final EnrollmentStatus status;
	private final String remark;
	private final String selection;

	/**
	 * Arguments follow field order with the two keys first, so swapping enrollKey and
	 * submissionKey still compiles.
	 */
	public ExamEnrollment(String enrollKey, String submissionKey, String userId, String pid, String firstName,
			String lastName, EnrollmentStatus status, String remark, String selection) {
		this.enrollKey = enrollKey;
		this.submissionKey = submissionKey;
		this.userId = userId;
		this.pid = pid;
		this.firstName = firstName;
		this.lastName = lastName;
		this.status = status;
		this.remark = remark;
		this.selection = selection;
	}

	public String getEnrollKey() {
		return enrollKey;
	}

	public String getSubmissionKey() {
		return submissionKey;
	}

	public String getUserId() {
		return userId;
	}

	public String getPid() {
		return pid;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public EnrollmentStatus getStatus() {
		return status;
	}

	public String getRemark() {
		return remark;
	}

	public String getSelection() {
		return selection;
	}
}
