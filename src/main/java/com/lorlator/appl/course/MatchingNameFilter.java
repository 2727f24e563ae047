/*
 * Keeps items whose title equals the filter title exactly and case-sensitively; a null item or
 * null filter title never matches.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;

/** Keeps the items of the given title. */
class MatchingNameFilter implements Predicate<Course> {

	private final String title;

	MatchingNameFilter(final String title) {
		this.title = title;
	}

	@Override
	public boolean apply(final Course item) {
		return item != null && title != null && title.equals(item.getTitle());
	}
}
