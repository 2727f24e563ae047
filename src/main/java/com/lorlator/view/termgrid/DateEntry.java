package com.lorlator.view.termgrid;

import com.lorlator.view.BasePage;

import java.sql.Timestamp;

/**
 * A date marked on a row of the term grid: a start (the left edge of a span) or an end.
 */
class DateEntry {

	final BasePage owner;
	private final Timestamp date;
	private final boolean start;

	/**
	 * @param owner the grid page the entry is drawn on
	 * @param date the date marked, null for none
	 * @param start whether the date starts a span
	 */
	DateEntry(final BasePage owner, final Timestamp date, final boolean start) {
		// All fields are final, so an entry cannot change once made; a null date is kept as null.
		this.owner = owner;
		this.date = date;
		this.start = start;
	}

	Timestamp getDate() {
		return date;
	}
}
