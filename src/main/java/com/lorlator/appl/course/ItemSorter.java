package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

/**
 * The order the visible entries of a course tree are listed in: by position (entries without one
 * last), then by title.
 */
class ItemSorter extends Ordering<Course> {

	ItemSorter(final CourseItemTree tree) {
	}

	@Override
	public int compare(final Course first, final Course second) {
		return compareItems(first, second);
	}

	static int compareItems(final Course first, final Course second) {
		final Integer firstPosition = first.getPosition();
		final Integer secondPosition = second.getPosition();
		// Positions count as different when only one is null; two nulls or equal positions fall
		// through to the title.
		if (firstPosition == null ? secondPosition != null : !firstPosition.equals(secondPosition)) {
			if (firstPosition == null) {
				// A null position sorts last; for example, 2, null and 1 order as 1, 2, null.
				return 1;
			}
			return secondPosition == null ? -1 : firstPosition.compareTo(secondPosition);
		}
		final String firstTitle = first.getTitle() == null ? "" : first.getTitle();
		final String secondTitle = second.getTitle() == null ? "" : second.getTitle();
		return firstTitle.compareToIgnoreCase(secondTitle);
	}
}
