package com.lorlator.text;

import java.util.regex.Pattern;

/**
 * Makes the text users enter (article teasers and contents, descriptions, labels) fit for an HTML
 * page: text that already holds markup is kept as it is; plain text has its HTML special
 * characters escaped and its line breaks turned into breaks.
 */
public class TextFormatter {

	/** A start or end tag. */
	private static final Pattern TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

	private static final Pattern LINE_BREAK = Pattern.compile("\r\n|\r|\n");

	/** The text as HTML; null gives the empty string. */
	public static String format(final String text) {
		if (text == null) {
			return "";
		}
		// A "<" followed by a letter counts as markup: "x < y > z" is passed through unescaped,
		// while "3 < 4" is escaped.
		if (TAG.matcher(text).find()) {
			return text;
		}
		// The extra room is for the entities the escaping adds.
		final StringBuilder html = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&':
				html.append("&amp;");
				break;
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			case '"':
				html.append("&quot;");
				break;
			default:
				html.append(c);
			}
		}
		// Breaks are replaced after escaping, so the added "<br/>" stays markup. "\r\n" is one
		// break: "a\r\nb" gives "a<br/>b".
		return LINE_BREAK.matcher(html).replaceAll("<br/>");
	}
}
