package com.lorlator.appl.course;

import com.google.common.base.Function;

/** The course item of a course tree's entry. */
class ItemToCourse implements Function<ItemWrapper, Course> {

	/**
	 * The tree is not kept; the item is read from the entry alone.
	 */
	ItemToCourse(final CourseItemTree tree) {
	}

	@Override
	public Course apply(final ItemWrapper entry) {
		return ItemWrapper.getItem(entry);
	}
}
