package com.lorlator.appl.course;

import com.google.common.collect.Ordering;

/**
 * The order of the entries nested under one entry of a course tree: as the tree's entries (by
 * position, then title).
 */
class ConditionCombinator extends Ordering<ItemWrapper> {

	@Override
	public int compare(final ItemWrapper first, final ItemWrapper second) {
		// Wrappers are unwrapped first, so this order is exactly ItemSorter's order of the bare
		// items.
		return ItemSorter.compareItems(ItemWrapper.getItem(first), ItemWrapper.getItem(second));
	}
}
