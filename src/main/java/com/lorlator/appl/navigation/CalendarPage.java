/*
 * A BasicPage coded "calendar", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The calendar page.
 */
final class CalendarPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	CalendarPage() {
		super("calendar");
	}
}
