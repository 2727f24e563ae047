package com.lorlator.appl.course;

import java.util.Comparator;

/**
 * The order of a flat course tree: the entries whose transcript entry is pinned first, then as
 * {@link DefaultComparator} orders them.
 */
class PinnedFirstComparator implements Comparator<ItemWrapper> {

	private final DefaultComparator order;

	PinnedFirstComparator(final CourseItemTree tree) {
		this.order = new DefaultComparator(tree);
	}

	@Override
	public int compare(final ItemWrapper first, final ItemWrapper second) {
		final boolean firstPinned = isPinned(ItemWrapper.getItem(first));
		final boolean secondPinned = isPinned(ItemWrapper.getItem(second));
		if (firstPinned != secondPinned) {
			// Pinned sorts before unpinned, whatever the default order says.
			return firstPinned ? -1 : 1;
		}
		// Both pinned or both not: the default order decides.
		return order.compare(first, second);
	}

	private static boolean isPinned(final Course item) {
		// An item with no transcript entry counts as not pinned.
		return item.transcriptEntry != null && item.transcriptEntry.getScope().isPinned();
	}
}
