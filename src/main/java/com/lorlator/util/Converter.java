package com.lorlator.util;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A length of time: an amount of one calendar unit (a java.util.Calendar field: days, months,
 * years...), added to a time to reach another. Without an amount it is not active.
 */
public class Converter
{
	private final int calendarField;
	private final Integer amount;

	public Converter(int calendarField, Integer amount)
	{
		this.calendarField = calendarField;
		this.amount = amount;
	}

	/** @return whether an amount is set */
	public boolean isActive()
	{
		return this.amount != null;
	}

	/** @return the time this length after the given one (the same time when not active) */
	public Timestamp convert(Timestamp ts)
	{
		// A null time or a missing amount returns the argument itself, not a copy.
		if (ts == null || this.amount == null)
			return ts;
		// The server's default time zone decides where days and months begin.
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		// Calendar.add clamps the day to the target month: 31 January plus one month gives the
		// last day of February.
		cal.add(this.calendarField, this.amount);
		return new Timestamp(cal.getTimeInMillis());
	}

	/** No length of time: days, without an amount. */
	public static final Converter DEFAULT = new Converter(Calendar.DAY_OF_MONTH, null);

	/** @return the calendar unit the amount counts */
	public Unit getUnit()
	{
		// A new Unit on each call. Unit defines no equals, so compare calendarField rather than
		// Units.
		return new Unit(this.calendarField);
	}

	/** @return the amount, 0 when none is set */
	public int getAmount()
	{
		return this.amount == null ? 0 : this.amount;
	}

	/** A calendar unit: a java.util.Calendar field. */
	public static final class Unit
	{
		public final int calendarField;

		Unit(int calendarField)
		{
			this.calendarField = calendarField;
		}
	}
}
