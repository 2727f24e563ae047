package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.Course2;
import com.lorlator.appl.transcript.TranscriptFilter;

import java.sql.Connection;
import java.util.List;

/*
 * Predicate to determine if a course is accepted by the transcript filter, or is eligible and not blocked.
 *
 */
final class EligibleCoursePredicate implements Predicate<Course2> {

	final List courseList;
	final Connection connection;

	EligibleCoursePredicate(List courseList, Connection connection) {

		this.courseList = courseList;
		this.connection = connection;
	}

	@Override
	public boolean apply(Course2 item) {

		// Filter acceptance alone is enough; otherwise the course must be eligible and not
		// blocked, the blocked check only running after eligibility passes.
		return new TranscriptFilter().apply(item) ||
				CourseStatus.isEligible(item, courseList) && !CourseStatus.isBlocked(item, connection);

	}

}
