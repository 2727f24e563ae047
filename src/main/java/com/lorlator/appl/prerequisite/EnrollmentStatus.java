package com.lorlator.appl.prerequisite;

/**
 * The kind of check a validation result reports on: whether the learner is enrolled or not.
 */
public enum EnrollmentStatus {
	/**
	 * The only constant; distinct from com.lorlator.appl.course.EnrollmentStatus, which other
	 * classes here import.
	 */
	ENROLLED_NOTENROLLED_STATUS
}
