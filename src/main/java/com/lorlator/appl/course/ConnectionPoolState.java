package com.lorlator.appl.course;

import com.google.common.base.Predicate;

import java.sql.Connection;

/**
 * Keeps the entries of a course cache a list shows: when only pinned ones are asked for, those not
 * hidden; where scores are viewed, those whose record is accessible; session entries only for an
 * instructor.
 */
class ConnectionPoolState implements Predicate<Course2> {

	private final boolean viewScores;
	private final boolean pinnedOnly;
	private final boolean instructor;

	ConnectionPoolState(final CourseTranscriptCache cache, final boolean viewScores, final boolean pinnedOnly, final boolean instructor,
			final Connection connection) {
		this.viewScores = viewScores;
		this.pinnedOnly = pinnedOnly;
		this.instructor = instructor;
	}

	@Override
	public boolean apply(final Course2 entry) {
		// Any check may reject, in this order: hidden entries when only pinned ones are asked for,
		// then entries whose isBusinessKey is false when viewing scores.
		if (pinnedOnly && entry.isHidden()) {
			return false;
		}
		if (viewScores && !entry.isBusinessKey()) {
			return false;
		}
		// Entries that are not sections pass for anyone; sections pass only for an instructor.
		return instructor || entry.getModule() != com.lorlator.appl.allocation.Module.SECTION;
	}
}
