package com.lorlator.view.selection;

import com.lorlator.appl.catalog.CatalogItem;

import java.util.Comparator;

/**
 * Orders the items of one level of a selection page's category tree by the ids of their folders.
 */
final class SortByIdComparator implements Comparator<CatalogItem> {

	private final Restriction page;

	SortByIdComparator(Restriction page) {
		this.page = page;
	}

	@Override
	public int compare(CatalogItem left, CatalogItem right) {
		// Case is ignored, so ids that differ only in case compare equal. A null node or id throws
		// NullPointerException.
		return left.node.getId().compareToIgnoreCase(right.node.getId());
	}
}
