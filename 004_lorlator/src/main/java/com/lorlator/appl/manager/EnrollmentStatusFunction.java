package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseStatus;

/**
 * Converts an enrollment record into its associated status object.
 *
 */
final class EnrollmentStatusFunction implements Function<EnrollmentRecord, CourseStatus> {

	@Override
	public CourseStatus apply(EnrollmentRecord input) {
		return input.getEnrollmentStatus();
	}
}
