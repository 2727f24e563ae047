package com.lorlator.util;

import java.util.Calendar;

/**
 * A unit of a duration, stored by the number of its calendar field.
 */
public enum DurationUnit {
	DAYS(Calendar.DATE),
	YEARS(Calendar.YEAR);

	/** The unit a duration has when none is given. */
	public static final DurationUnit DEFAULT = DAYS;

	public final int calendarField;

	DurationUnit(final int calendarField) {
		this.calendarField = calendarField;
	}

	/**
	 * The unit stored as the given calendar field, or null where the value names none.
	 */
	public static DurationUnit fromValue(final int value) {
		// A value matching neither field gives null rather than an exception.
		for (final DurationUnit unit : values())
			if (unit.calendarField == value)
				return unit;
		return null;
	}

	/** The code the unit is stored under: its name. */
	public String getCode() {
		// Units are stored by constant name, so renaming a constant changes the stored codes.
		return name();
	}
}
