package com.lorlator.util;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Text written into a page: escaped for HTML, and with parts replaced.
 */
public final class HtmlText {

	private HtmlText() {
	}

	public static String escape(String text) {
		// Unlike HtmlBuffer.encode, a null text is not turned into an empty one: escapeHtml4
		// returns null.
		return StringEscapeUtils.escapeHtml4(text);
	}

	/** The text with each occurrence of search replaced. */
	public static String replace(String text, String search, String replacement) {
		// A null text, search or replacement is handled by StringUtils rather than throwing.
		return StringUtils.replace(text, search, replacement);
	}
}
