package com.lorlator.view.catalogpage;

import com.lorlator.appl.catalog.CatalogItem;

import java.util.Comparator;

/**
 * Orders the items of one level of a catalog tree page by the names of their folders.
 */
final class TreeItemOrder implements Comparator<CatalogItem> {

	private final CatalogTreePage page;

	TreeItemOrder(final CatalogTreePage page) {
		this.page = page;
	}

	@Override
	public int compare(final CatalogItem left, final CatalogItem right) {
		// Case is ignored, so folders whose names differ only in case compare equal and keep their
		// order in a stable sort.
		return left.node.getName(null).compareToIgnoreCase(right.node.getName(null));
	}
}
