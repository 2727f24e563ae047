package com.lorlator.hierarchy;

import com.lorlator.util.CalendarFactory;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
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
		// On equal times b is returned.
		return a.after(b) ? a : b;
	}

	/**
	 * Compares two times; null sorts first where nullFirst is set, else last.
	 */
	public static int compare(Date a, Date b, boolean nullFirst)
	{
		// Two nulls compare equal; a single null goes first or last by nullFirst. Other times
		// compare by their milliseconds.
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
		// Calendar.getInstance uses the JVM's default zone, so which midnight it is depends on the
		// server's zone.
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
		// 60000L makes the product a long, so a large minute count cannot overflow int: 90 minutes
		// adds 5,400,000 ms.
		return timestamp == null ? null : new Timestamp(timestamp.getTime() + minutes * 60000L);
	}

	/**
	 * The time moved by the given number of days, by the calendar of the server's time zone.
	 */
	public static Timestamp addDays(Date date, int days)
	{
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding calendar days keeps the wall-clock time, so across a daylight saving change a day
		// can be 23 or 25 hours.
		c.add(Calendar.DATE, days);
		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * The date a validity period of the given number of months ends, counted from the given
	 * start (from now where there is none) by the calendar the factory gives.
	 */
	public static Timestamp addPeriod(CalendarFactory calendarFactory, Timestamp now, Timestamp start, int months)
	{
		Calendar c = calendarFactory.get();
		// With start null, now must not be null: Calendar.setTime throws on null.
		c.setTime(start != null ? start : now);
		// A month added to a day the next month lacks ends on that month's last day: January 31
		// plus one month is the end of February.
		c.add(Calendar.MONTH, months);
		return new Timestamp(c.getTimeInMillis());
	}

	/**
	 * The same wall-clock time read in another time zone: a time shown in the first zone moved
	 * to the instant that shows the same in the second.
	 */
	public static Timestamp convert(Timestamp timestamp, TimeZone from, TimeZone to)
	{
		if (timestamp == null || from == null || to == null)
			return timestamp;
		// Both offsets are read at the original instant. From UTC+1 to UTC, an instant showing
		// 11:00 in UTC+1 becomes the instant showing 11:00 in UTC, one hour later.
		long millis = timestamp.getTime();
		return new Timestamp(millis + from.getOffset(millis) - to.getOffset(millis));
	}

	/**
	 * The later of the two; a null one gives way to the other.
	 */
	public static Timestamp later(Timestamp a, Timestamp b)
	{
		return latest(a, b);
	}

	/**
	 * The earlier of the two; a null one gives way to the other.
	 */
	public static Timestamp earliest(Timestamp a, Timestamp b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a.before(b) ? a : b;
	}

	/**
	 * The time to the whole second, so that a time read back from the database compares equal
	 * to the one written.
	 */
	public static Timestamp normalize(Date date)
	{
		if (date == null)
			return null;
		// Integer division cuts toward zero: 1,234,567 ms becomes 1,234,000. A negative time,
		// before 1970, moves later.
		return new Timestamp(date.getTime() / 1000L * 1000L);
	}

	/**
	 * The day a time falls on: midnight at its start.
	 */
	public static Timestamp dayOf(Date date)
	{
		return startOfDay(date);
	}

	/**
	 * The first instant of the given date's day, as the start of a searched range.
	 */
	public static Timestamp toRangeStart(Date date)
	{
		return startOfDay(date);
	}

	/**
	 * The last instant of the given date's day, as the end of a searched range.
	 */
	public static Timestamp toRangeEnd(Date date)
	{
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		// Adding a calendar day and stepping back 1 ms gives 23:59:59.999, also on a 23- or
		// 25-hour day, which a fixed 86,400,000 ms would miss.
		c.setTime(startOfDay(date));
		c.add(Calendar.DATE, 1);
		return new Timestamp(c.getTimeInMillis() - 1);
	}

	/**
	 * A server time as the wall-clock time of the given zone.
	 */
	public static Timestamp toTimeZone(Date date, TimeZone zone)
	{
		// From the server's zone to the given one: the result reads in the server's zone as the
		// original reads in the given zone.
		return convert(fromDate(date), TimeZone.getDefault(), zone);
	}

	public static Timestamp toZone(Date timestamp, TimeZone zone)
	{
		return toTimeZone(timestamp, zone);
	}

	/**
	 * A range of server times as wall-clock times of the given zone.
	 */
	public static DateRange<Timestamp> toZone(DateRange<Timestamp> range, TimeZone zone)
	{
		// An open end stays open: a null time passes through convert unchanged.
		return new DateRange<>(toZone(range.start.orNull(), zone), toZone(range.end.orNull(), zone));
	}

	/**
	 * A wall-clock time of the given zone as the server's time.
	 */
	public static Timestamp toLocal(Date date, TimeZone zone)
	{
		return convert(fromDate(date), zone, TimeZone.getDefault());
	}

	/**
	 * A wall-clock time of the given zone as the server's time.
	 */
	public static Timestamp convert(Timestamp timestamp, TimeZone zone)
	{
		return toLocal(timestamp, zone);
	}

	/**
	 * A range of wall-clock times of the given zone as the server's times.
	 */
	public static DateRange<Timestamp> convertRange(DateRange<Timestamp> range, TimeZone zone)
	{
		return new DateRange<>(convert(range.start.orNull(), zone), convert(range.end.orNull(), zone));
	}

	/**
	 * A time in the ISO 8601 form, with the server's offset.
	 */
	public static String format(Timestamp timestamp)
	{
		if (timestamp == null)
			return null;
		// SimpleDateFormat is not thread-safe, hence a new one per call. XXX writes the offset as
		// +01:00, or Z at zero offset.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(timestamp);
	}

	/**
	 * A range of server times shown in the given zone: start and end, and the zone's name.
	 */
	public static String format(DateRange<Timestamp> range, TimeZone zone)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Shown in the given zone, not the server's.
		format.setTimeZone(zone);
		StringBuilder text = new StringBuilder();
		// An open start or end leaves its side of " - " blank.
		if (range.start.isPresent())
			text.append(format.format(range.start.get()));
		text.append(" - ");
		if (range.end.isPresent())
			text.append(format.format(range.end.get()));
		return text.append(' ').append(zone.getID()).toString();
	}

	/**
	 * A range of server times shown in the given zone, as {@link #format(DateRange, TimeZone)} shows it.
	 */
	public static String format(com.lorlator.util.Range<Timestamp> range, TimeZone zone)
	{
		return format(DateRange.of(range.start, range.end), zone);
	}

	/**
	 * The date alone, in the ISO 8601 form.
	 */
	public static String formatDate(Date date)
	{
		if (date == null)
			return null;
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * A range of server times as wall-clock times of the given zone.
	 */
	public static com.lorlator.util.Range<Timestamp> rangeToZone(com.lorlator.util.Range<Timestamp> range, TimeZone zone)
	{
		return new com.lorlator.util.Range<>(toZone(range.start.orNull(), zone), toZone(range.end.orNull(), zone));
	}
}
