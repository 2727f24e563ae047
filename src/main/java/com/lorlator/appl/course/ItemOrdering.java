package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

/**
 * The order of the entries nested under one entry of a course cache: as the cache's entries (by
 * rank, then title).
 */
class ItemOrdering extends Ordering<CourseItem3> {

	@Override
	public int compare(final CourseItem3 first, final CourseItem3 second) {
		// Compares the items' course entries, so items and entries share one order.
		return EntryOrdering.compareEntries(CourseItem3.entryOf(first), CourseItem3.entryOf(second));
	}
}
