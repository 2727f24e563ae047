package com.lorlator.appl.enrollment;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendars of an enabled mode: in the given time zone and locale.
 */
final class TimeZoneFormat implements CalendarFactory {

	private final Mode mode;
	private final TimeZone timeZone;
	private final Locale locale;

	TimeZoneFormat(Mode mode, TimeZone timeZone, Locale locale) {
		this.mode = mode;
		this.timeZone = timeZone;
		this.locale = locale;
	}

	@Override
	public Calendar get() {
		// Each call returns a new calendar at the current time, so callers may change it freely.
		return Calendar.getInstance(timeZone, locale);
	}
}
