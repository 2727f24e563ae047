package com.lorlator.view.catalogpage;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the names of the extra fields of a catalog tree page by the text of each field.
 */
final class BookingPosition implements Comparator<String> {

	private final CatalogTreePage page;

	BookingPosition(final CatalogTreePage page) {
		this.page = page;
	}

	@Override
	public int compare(final String left, final String right) {
		final Map<String, String> fields = CatalogTreePage.getExtraFields(page);
		// A name with no field maps to the text "null" through String.valueOf, so it sorts as that
		// text, not first.
		return String.valueOf(fields.get(left)).compareToIgnoreCase(String.valueOf(fields.get(right)));
	}
}
