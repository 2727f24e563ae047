package com.lorlator.util;

import java.util.Calendar;

/**
 * The unit of a {@link Period}, stored as its {@link Calendar} field number.
 */
public enum CalendarUnit {
	DAY(Calendar.DAY_OF_MONTH),
	WEEK(Calendar.WEEK_OF_YEAR),
	MONTH(Calendar.MONTH),
	YEAR(Calendar.YEAR);

	public final int calendarField;

	CalendarUnit(int calendarField) {
		this.calendarField = calendarField;
	}

	/** The unit of that Calendar field; days for any other field. */
	public static CalendarUnit fromField(int field) {
		for (CalendarUnit unit : values()) {
			if (unit.calendarField == field) {
				return unit;
			}
		}
		// A field number with no matching unit reads as days rather than failing.
		return DAY;
	}
}
