package com.lorlator.appl.allocation;

/**
 * How a session takes enrollments: active, or active with enrollments that wait for approval
 * (whose pending requests then already hold seats).
 */
public enum EnrollmentState {
	/**
	 * CourseSession starts every session in this state until it is set.
	 */
	ACTIVE,
	ACTIVE_AND_PENDING_APPROVAL
}
