package com.lorlator.appl.navigation;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar of a page: set in the time zone and locale it was made for.
 */
final class ZonedCalendar implements CalendarFactory {

	private final NavPage page;
	private final TimeZone timeZone;
	private final Locale locale;

	ZonedCalendar(NavPage page, TimeZone timeZone, Locale locale) {
		this.page = page;
		this.timeZone = timeZone;
		this.locale = locale;
	}

	@Override
	public Calendar get() {
		// A new Calendar on each call, at the current time, in the zone and locale given when this
		// was made.
		return Calendar.getInstance(timeZone, locale);
	}
}
