package com.lorlator.transcript;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes the title of a transcript row into a page: escaped for HTML, empty where there is none.
 */
public final class DateFormatter {

	private DateFormatter() {
	}

	public static String format(String title, Locale locale) {
		// A null title gives "". Others are trimmed before escaping: " A&B " becomes "A&amp;B".
		return title == null ? "" : StringEscapeUtils.escapeHtml4(title.trim());
	}
}
