package com.lorlator.appl.allocation;

import com.lorlator.util.CalendarFactory;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The calendar of a module: set in the time zone and locale it was made for.
 */
final class ModuleCalendar implements CalendarFactory {

	private final Module module;
	private final TimeZone timeZone;
	private final Locale locale;

	ModuleCalendar(Module module, TimeZone timeZone, Locale locale) {
		this.module = module;
		this.timeZone = timeZone;
		this.locale = locale;
	}

	@Override
	public Calendar get() {
		// Each call returns a new Calendar, so one caller's changes to it never reach another
		// caller's.
		return Calendar.getInstance(timeZone, locale);
	}
}
