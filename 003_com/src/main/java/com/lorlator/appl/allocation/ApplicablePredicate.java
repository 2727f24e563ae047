package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;

/**
 * Delegates the decision entirely to the RowFilter, giving it the allocator as context.
 */
class ApplicablePredicate implements Predicate<CourseSession> {

	final SlotAllocator context;
	final RowFilter checker;

	ApplicablePredicate(RowFilter checker, SlotAllocator context) {
		this.checker = checker;
		this.context = context;
	}

	/*
	 * Implements Predicate for CourseSessions.
	 */
	@Override
	public boolean apply(CourseSession course) {
		// Apply rules to determine if course is applicable.
		return checker.accepts(context, course);
	}

}
