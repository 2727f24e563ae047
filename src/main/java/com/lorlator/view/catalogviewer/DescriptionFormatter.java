package com.lorlator.view.catalogviewer;

import java.util.Locale;

/**
 * Shortens descriptions for the catalog and drill-down views.
 */
public final class DescriptionFormatter {

	private DescriptionFormatter() {
	}

	/**
	 * The text cut to at most maxLength characters; null stays null.
	 *
	 * @param locale the viewer's locale, or null for none
	 */
	public static String shorten(final Locale locale, final String text, final int maxLength) {
		// A negative maxLength with non-null text reaches substring, which throws.
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		// The cut is hard, even mid-word, and no ellipsis is added. For example, a maxLength of 10
		// keeps the first 10 characters.
		return text.substring(0, maxLength);
	}
}
