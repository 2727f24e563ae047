package com.lorlator.appl.enrollment;

/** Whether users may enroll in the items of a container. */
public enum EnrollmentState {
	/**
	 * The state a container starts with.
	 */
	ENABLED,
	DISABLED
}
