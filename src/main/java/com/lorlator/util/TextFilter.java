package com.lorlator.util;

import java.util.regex.Pattern;

/**
 * Makes text that the site shows as HTML safe to show: takes out script and style blocks, event
 * handler attributes and script addresses.
 */
public class TextFilter {

	private static final Pattern BLOCKS = Pattern.compile("(?is)<(script|style)\\b.*?</\\1\\s*>");
	/**
	 * Only matches a handler after white space, a slash or a quote, so words that merely contain
	 * "on" inside other text stay.
	 */
	private static final Pattern HANDLERS = Pattern.compile("(?i)(?:\\s|(?<=[/\"']))on[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
	private static final Pattern SCRIPT_URLS = Pattern.compile("(?i)javascript:");

	/** The text filtered; null gives an empty string. */
	public String filter(final String text) {
		if (text == null) {
			return "";
		}
		String filtered = text;
		String previous;
		// Loops until nothing changes, since one removal can leave a new match:
		// "javajavascript:script:" loses its inner "javascript:" and leaves "javascript:", which
		// the next pass removes.
		do {
			previous = filtered;
			filtered = BLOCKS.matcher(filtered).replaceAll("");
			filtered = HANDLERS.matcher(filtered).replaceAll("");
			filtered = SCRIPT_URLS.matcher(filtered).replaceAll("");
		} while (!filtered.equals(previous));
		return filtered;
	}
}
