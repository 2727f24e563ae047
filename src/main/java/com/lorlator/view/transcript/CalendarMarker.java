package com.lorlator.view.transcript;

import com.lorlator.view.BasePage;

import java.sql.Timestamp;

/**
 * A date marked on a row of the course calendar: a start (the left edge of a span) or an end.
 */
class CalendarMarker {

	final BasePage owner;
	private final Timestamp date;
	private final boolean start;

	/**
	 * @param owner the calendar page the marker is drawn on
	 * @param date the date marked, null for none
	 * @param start whether the date starts a span
	 */
	CalendarMarker(final BasePage owner, final Timestamp date, final boolean start) {
		// All fields are final, so a marker cannot change once made; a null date is kept as null.
		this.owner = owner;
		this.date = date;
		this.start = start;
	}

	Timestamp getDate() {
		return date;
	}
}
