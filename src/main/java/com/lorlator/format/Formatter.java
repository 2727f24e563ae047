package com.lorlator.format;

import com.lorlator.util.ChoiceItem;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns an item (its label, value and id) into the text shown for it, e.g.
 * the title alone or the title with the code beside it, as the site is set up.
 */
public interface Formatter {

	/** Shows the label alone. */
	Formatter TITLE_FORMAT = item -> item.label;

	/**
	 * The text for the item; the default methods below all go through it.
	 */
	String format(ChoiceItem item);

	/** The text of the item, escaped for HTML if asked. */
	default String format(final ChoiceItem item, final boolean escaped) {
		// escapeHtml4 gives null back for null text, so a null text stays null either way.
		final String text = format(item);
		return escaped ? StringEscapeUtils.escapeHtml4(text) : text;
	}

	/**
	 * Both default to the plain text; an implementation can override them to show the label and
	 * key differently.
	 */
	default String formatLabel(final ChoiceItem item) {
		return format(item);
	}

	default String formatKey(final ChoiceItem item, final boolean escaped) {
		return format(item, escaped);
	}
}
