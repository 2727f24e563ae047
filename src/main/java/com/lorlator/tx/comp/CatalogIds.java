package com.lorlator.tx.comp;

/**
 * The text form of the job profile catalog ids as the index keeps them.
 */
public final class CatalogIds {

	private CatalogIds() {
	}

	/** The text form of the catalog id. */
	public static String format(final int catalogId) {
		return Integer.toString(catalogId);
	}

	/** The catalog id of the text form; null for a blank or missing one. */
	public static Integer parse(final String text) {
		// Surrounding whitespace is ignored, so " 42 " gives 42. Any other non-numeric text throws
		// NumberFormatException.
		return text == null || text.trim().isEmpty() ? null : Integer.valueOf(text.trim());
	}
}
