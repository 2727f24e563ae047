package com.lorlator.util;

/**
 * Text helpers for texts shown in pages.
 */
public class StringUtil2 {

	/** The text with each line break made an HTML line break; null gives an empty string. */
	public static String format(String text) {
		if (text == null) {
			return "";
		}
		// CRLF is replaced first so it becomes one break, not two. The text is not escaped, so run
		// escapeHtml before this, never after.
		return text.replace("\r\n", "\n").replace("\r", "\n").replace("\n", "<br/>");
	}

	/** The text with its HTML special characters escaped; null gives an empty string. */
	public static String escapeHtml(String text) {
		return text == null ? "" : org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(text);
	}
}
