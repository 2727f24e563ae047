package com.lorlator.view.catalogtree;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the ids of the pinned items of a catalog tree page by the text each is pinned with.
 */
final class ConfigFlags implements Comparator<String> {

	private final CatalogTreePage page;

	ConfigFlags(final CatalogTreePage page) {
		this.page = page;
	}

	@Override
	public int compare(final String left, final String right) {
		final Map<?, ?> pinned = CatalogTreePage.getPinnedItems(page);
		// An id that is not pinned maps to the text "null" through String.valueOf and sorts among
		// the others as that text.
		return String.valueOf(pinned.get(left)).compareToIgnoreCase(String.valueOf(pinned.get(right)));
	}
}
