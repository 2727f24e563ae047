/*
 * A serializable holder with one slot: the getter returns the context the setter last stored, or
 * null before any set.
 */
package com.lorlator.transcript.course;

import java.io.Serializable;

/**
 * The enrollment a user session is processing, if any.
 */
public class EnrollmentState implements Serializable {

	private static final long serialVersionUID = 1L;

	private CourseEnrollmentContext enrollmentContext;

	public CourseEnrollmentContext getEnrollmentContext() {
		return enrollmentContext;
	}

	public void setEnrollmentContext(CourseEnrollmentContext enrollmentContext) {
		// Replaces any earlier context; passing null clears it.
		this.enrollmentContext = enrollmentContext;
	}
}
