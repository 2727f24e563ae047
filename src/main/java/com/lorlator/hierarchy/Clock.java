package com.lorlator.hierarchy;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The current time and the small timestamp sums the application does with it.
 */
public final class Clock
{
	private Clock()
	{
	}

	/**
	 * The current time.
	 */
	public static Timestamp now()
	{
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The later of the two; a null one gives way to the other.
	 */
	public static Timestamp latest(Timestamp a, Timestamp b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.after(b) ? a : b;
	}

	/**
	 * Compares two times; null sorts first where nullFirst is set, else last.
	 */
	public static int compare(Date a, Date b, boolean nullFirst)
	{
		if (a == null && b == null)
			return 0;
		if (a == null)
			return nullFirst ? -1 : 1;
		if (b == null)
			return nullFirst ? 1 : -1;
		return Long.compare(a.getTime(), b.getTime());
	}

	public static Timestamp fromDate(Date date)
	{
		return date == null ? null : new Timestamp(date.getTime());
	}

	public static Timestamp toTimestamp(Date date)
	{
		return fromDate(date);
	}

	public static Date toDate(Timestamp timestamp)
	{
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	/**
	 * Midnight at the start of the given time's day, in the server's time zone.
	 */
	public static Timestamp startOfDay(Date date)
	{
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * The time moved by the given number of minutes.
	 */
	public static Timestamp shift(Timestamp timestamp, int minutes)
	{
		return timestamp == null ? null : new Timestamp(timestamp.getTime() + minutes * 60000L);
	}

	/**
	 * The same wall-clock time read in another time zone: a time shown in the first zone moved
	 * to the instant that shows the same in the second.
	 */
	public static Timestamp convert(Timestamp timestamp, TimeZone from, TimeZone to)
	{
		if (timestamp == null || from == null || to == null)
			return timestamp;
		long millis = timestamp.getTime();
		return new Timestamp(millis + from.getOffset(millis) - to.getOffset(millis));
	}
}
