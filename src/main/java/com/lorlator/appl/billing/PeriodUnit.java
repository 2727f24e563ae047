package com.lorlator.appl.billing;

import com.lorlator.util.CalendarFactory;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The unit of the period after which a subscription falls due again.
 */
public enum PeriodUnit {
	DAYS(Calendar.DAY_OF_MONTH);

	private final int field;

	PeriodUnit(int field) {
		this.field = field;
	}

	/**
	 * The date a number of these units after the given one, in the calendar of the factory.
	 */
	public Timestamp a(Timestamp from, int count, CalendarFactory calendarFactory) {
		// A fresh calendar is taken from the factory on each call, so calls share no state.
		Calendar calendar = calendarFactory.get();
		calendar.setTime(from);
		// Calendar.add rolls over into the month. Example: Jan 31 plus 1 day is Feb 1. A negative
		// count goes back.
		calendar.add(field, count);
		return new Timestamp(calendar.getTimeInMillis());
	}

	public Timestamp add(Timestamp from, int count, CalendarFactory calendarFactory) {
		return a(from, count, calendarFactory);
	}
}
