package com.lorlator.appl.course;

import java.util.Comparator;

/**
 * The order of a flat course cache: the entries whose transcript record is pinned first, then as
 * {@link CourseItemDefaultComparator} orders them.
 */
class CourseItemDescendingComparator implements Comparator<CourseItem3> {

	private final CourseItemDefaultComparator order;

	CourseItemDescendingComparator(final CourseTranscriptCache cache) {
		this.order = new CourseItemDefaultComparator(cache);
	}

	@Override
	public int compare(final CourseItem3 first, final CourseItem3 second) {
		final boolean firstPinned = isPinned(CourseItem3.entryOf(first));
		final boolean secondPinned = isPinned(CourseItem3.entryOf(second));
		// Pinned entries sort before unpinned ones; entries alike in this fall back to the default
		// order.
		if (firstPinned != secondPinned) {
			return firstPinned ? -1 : 1;
		}
		return order.compare(first, second);
	}

	private static boolean isPinned(final Course2 entry) {
		// An entry without a transcript record counts as unpinned.
		return entry.transcript != null && entry.transcript.getScope().isPinned();
	}
}
