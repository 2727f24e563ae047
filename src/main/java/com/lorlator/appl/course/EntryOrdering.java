package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

/**
 * The order the entries of a course cache are listed in: by rank (entries without one last), then
 * by title.
 */
class EntryOrdering extends Ordering<Course2> {

	EntryOrdering(final CourseTranscriptCache cache) {
	}

	@Override
	public int compare(final Course2 first, final Course2 second) {
		return compareEntries(first, second);
	}

	static int compareEntries(final Course2 first, final Course2 second) {
		final int firstRank = first.getRank();
		final int secondRank = second.getRank();
		if (firstRank != secondRank) {
			// Rank 0 means no rank and sorts last; for example, ranks 3, 0 and 1 order as 1, 3, 0.
			if (firstRank == 0) {
				return 1;
			}
			return secondRank == 0 ? -1 : Integer.compare(firstRank, secondRank);
		}
		// A null title sorts like an empty one, ahead of any other title.
		final String firstTitle = first.getTitle() == null ? "" : first.getTitle();
		final String secondTitle = second.getTitle() == null ? "" : second.getTitle();
		return firstTitle.compareToIgnoreCase(secondTitle);
	}
}
