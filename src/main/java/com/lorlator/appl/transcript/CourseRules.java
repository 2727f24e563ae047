package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.enrollment.CourseSection;

/**
 * Rules on a course entry of a transcript.
 */
final class CourseRules {

	private CourseRules() {
	}

	/**
	 * An entry is eligible when its section is open and its status lets the user enroll again.
	 */
	static boolean isEligible(CourseSection record, CourseStatus status) {
		// The section check comes first, so the status is consulted only for an enabled section.
		return record.isEnabled() && CourseStatus.isEligible(status);
	}
}
