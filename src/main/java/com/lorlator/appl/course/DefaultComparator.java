package com.lorlator.appl.course;

import java.util.Comparator;

/**
 * The order of a course tree's entries: by their position (entries without one last), then by
 * title.
 */
class DefaultComparator implements Comparator<ItemWrapper> {

	DefaultComparator(final CourseItemTree tree) {
	}

	@Override
	public int compare(final ItemWrapper first, final ItemWrapper second) {
		// Orders the wrapped items by ItemSorter's rule: position, null positions last, then title
		// ignoring case.
		return ItemSorter.compareItems(ItemWrapper.getItem(first), ItemWrapper.getItem(second));
	}
}
