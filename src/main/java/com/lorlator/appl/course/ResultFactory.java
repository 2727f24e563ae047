package com.lorlator.appl.course;

import com.google.common.base.Predicate;

/** Keeps the entries that are there. */
class ResultFactory implements Predicate<Course2> {

	@Override
	public boolean apply(final Course2 entry) {
		// Only null entries are dropped.
		return entry != null;
	}
}
