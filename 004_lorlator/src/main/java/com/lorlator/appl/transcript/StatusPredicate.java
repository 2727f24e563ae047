/*
 * Keeps a course entry whose completion status is in the given set, or whose section is eligible
 * under CourseRules for its status, but rejects any entry whose status is FAILED.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.course.CourseStatus;

final class StatusPredicate implements Predicate<CourseEntry> {


	final ImmutableSet statuses;

	StatusPredicate(ImmutableSet statuses) {
		this.statuses = statuses;
	}

	@Override
	public boolean apply(CourseEntry courseEntry) {
		boolean contained = statuses.contains(courseEntry.getStatus().completionStatus)
				|| CourseRules.isEligible(courseEntry.getRecord(), courseEntry.getStatus());
		return contained && courseEntry.getStatus() != CourseStatus.FAILED;
	}
}
