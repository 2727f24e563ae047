package com.lorlator.text;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Escapes the text users enter (descriptions, answers, attribute values) for an HTML page or report
 * cell: its HTML special characters become entities, so the text shows as written.
 */
public final class TextEscaper {

	private TextEscaper() {
	}

	/** The text with its HTML special characters escaped; null stays null. */
	public static String escape(final String text) {
		// Besides & < > and ", characters with HTML 4 names, such as é, also become entities.
		return StringEscapeUtils.escapeHtml4(text);
	}
}
