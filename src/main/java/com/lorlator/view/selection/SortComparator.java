package com.lorlator.view.selection;

import com.lorlator.appl.catalog.CatalogItem;

import java.util.Comparator;

/**
 * Orders the items of one level of a selection page's tree by the names of their folders.
 */
final class SortComparator implements Comparator<CatalogItem> {

	private final Restriction page;

	SortComparator(Restriction page) {
		this.page = page;
	}

	@Override
	public int compare(CatalogItem left, CatalogItem right) {
		// Folder names are read with a null argument and compared ignoring case, so names that
		// differ only in case compare equal.
		return left.node.getName(null).compareToIgnoreCase(right.node.getName(null));
	}
}
