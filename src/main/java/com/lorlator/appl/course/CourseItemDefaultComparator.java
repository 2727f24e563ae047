package com.lorlator.appl.course;

import java.util.Comparator;

/**
 * The order of a course cache's entries: by rank (entries without one last), then by title.
 */
class CourseItemDefaultComparator implements Comparator<CourseItem3> {

	CourseItemDefaultComparator(final CourseTranscriptCache cache) {
	}

	@Override
	public int compare(final CourseItem3 first, final CourseItem3 second) {
		// Only the wrapped entries are compared; the enabled flag and parent play no part.
		return EntryOrdering.compareEntries(CourseItem3.entryOf(first), CourseItem3.entryOf(second));
	}
}
