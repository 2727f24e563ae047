package com.lorlator.tx.catalog.util;

import org.apache.commons.lang3.StringEscapeUtils;

/** Writes the sections of the catalog editing pages: a titled block (with its help line) holding a table of rows. */
public final class SectionUtil {

	private SectionUtil() {
	}

	/** Opens a section: its title, its help text (none if null), then the table that holds its rows. */
	public static void startSection(final StringBuilder buffer, final String title, final String help) {
		// The div opened here is closed only by endSection, together with the table, so every
		// startSection needs a matching endSection.
		buffer.append("<div class=\"section\">");
		if (title != null) {
			// The title and help text are HTML-escaped, and a null title writes no heading.
			buffer.append("<h3 class=\"sectionTitle\">").append(StringEscapeUtils.escapeHtml4(title)).append("</h3>");
		}
		if (help != null) {
			buffer.append("<p class=\"sectionHelp\">").append(StringEscapeUtils.escapeHtml4(help)).append("</p>");
		}
		// Rows appended after this land in this table until endSection is called.
		buffer.append("<table class=\"sectionTable\">");
	}

	/** Closes the section opened last. */
	public static void endSection(final StringBuilder buffer) {
		// Closes the table and then the div, the reverse of the order startSection opened them in.
		buffer.append("</table></div>");
	}
}
