package com.lorlator.appl.course;

import com.google.common.base.Predicate;

/** Keeps the items that are there. */
class NonNullFilter implements Predicate<Course> {

	@Override
	public boolean apply(final Course item) {
		// Only nulls are dropped; items are not otherwise checked.
		return item != null;
	}
}
