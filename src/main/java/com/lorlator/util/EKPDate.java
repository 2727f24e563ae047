package com.lorlator.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletRequest;

import org.joda.time.Instant;

/**
 * Dates as the application shows and reads them: formatting in the user's
 * locale and time zone, day boundaries, the "to be confirmed" date of items
 * whose date is not fixed yet, and date parameters of requests.
 */
public final class EKPDate
{
	/** The date that stands for "to be confirmed": the last day of year 9999. */
	private static final long TO_BE_CONFIRMED = Timestamp.valueOf("9999-12-31 00:00:00").getTime();

	/** The text shown for a date to be confirmed. */
	private static final String TO_BE_CONFIRMED_TEXT = "TBC";

	/**
	 * The patterns of HTML date and datetime-local inputs: no seconds and no zone.
	 */
	private static final String HTML5_DATE = "yyyy-MM-dd";
	private static final String HTML5_DATETIME = "yyyy-MM-dd'T'HH:mm";

	private EKPDate()
	{
	}

	/* ---- the date to be confirmed ---- */

	/** The date of an item whose date is not fixed yet. */
	public static Timestamp toBeConfirmed()
	{
		// A new Timestamp on each call, because Timestamp is mutable and a shared one could be
		// changed by a caller.
		return new Timestamp(TO_BE_CONFIRMED);
	}

	public static boolean isToBeConfirmed(Date date)
	{
		// Matched to the exact millisecond. Timestamp.valueOf read the sentinel in the server's
		// default zone at class load, so 9999-12-31 midnight in another zone does not match.
		return date != null && date.getTime() == TO_BE_CONFIRMED;
	}

	/** The date, or null if it is the date to be confirmed. */
	public static Timestamp nullIfToBeConfirmed(Timestamp date)
	{
		return isToBeConfirmed(date) ? null : date;
	}

	/** Whether there is no date: none given, or one to be confirmed. */
	public static boolean isNull(Date date)
	{
		// The sentinel counts as no date in every showDate that checks isNull.
		return date == null || isToBeConfirmed(date);
	}

	/* ---- now and conversions ---- */

	public static Timestamp now()
	{
		return new Timestamp(System.currentTimeMillis());
	}

	/** A copy of the timestamp; null stays null. */
	public static Timestamp clone(Timestamp date)
	{
		// Timestamp's clone keeps the nanoseconds as well as the milliseconds.
		return date == null ? null : (Timestamp) date.clone();
	}

	public static Timestamp toTimestamp(Date date)
	{
		if (date == null)
			return null;
		// A Timestamp is returned as it is, not copied. Any other Date becomes a new Timestamp of
		// the same millisecond.
		return date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime());
	}

	public static Timestamp toTimestamp(Instant instant)
	{
		return instant == null ? null : new Timestamp(instant.getMillis());
	}

	/** The same moment a month back. */
	public static Instant oneMonthAgoFromNow()
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar.add clamps the day: a month back from 31 March is the last day of February.
		calendar.add(Calendar.MONTH, -1);
		return new Instant(calendar.getTimeInMillis());
	}

	/** Calendars in the server's time zone and locale. */
	public static CalendarFactory systemCalendarFactory()
	{
		// Each get yields a new Calendar, so callers may change it freely.
		return Calendar::getInstance;
	}

	/* ---- days ---- */

	public static Calendar setToStartOfDay(Calendar calendar)
	{
		// HOUR_OF_DAY rather than HOUR, so the result is midnight whatever the AM/PM field holds.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static Calendar setToEndOfDay(Calendar calendar)
	{
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar;
	}

	/** The number of calendar days from the first date to the second (negative if the second is earlier). */
	public static int dayDiff(Date from, Date to)
	{
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		// Both dates are moved to midnight first, so the time of day is ignored: 23:00 to 01:00
		// the next day counts as one day.
		setToStartOfDay(start);
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		setToStartOfDay(end);
		// round, for the days of a change to or from summer time
		return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
	}

	/** The start of the given year. */
	public static Timestamp getFromYear(int year, CalendarFactory calendarFactory)
	{
		Calendar calendar = calendarFactory.get();
		// clear() drops the current time, so the result is exactly midnight of 1 January in the
		// factory's zone.
		calendar.clear();
		calendar.set(year, Calendar.JANUARY, 1);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/** The start of the day the given number of days from today. */
	public static Timestamp getDaysFromNow(int days, CalendarFactory calendarFactory)
	{
		// Midnight first, then the days: adding calendar days keeps the wall-clock time, so the
		// result stays at midnight across summer time.
		Calendar calendar = setToStartOfDay(calendarFactory.get());
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/** The end of the day the given number of days after the date. */
	public static Timestamp getDaysFromInputDate(int days, CalendarFactory calendarFactory, Date date)
	{
		Calendar calendar = calendarFactory.get();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		// The end of the day is set after the days are added, so the result is 23:59:59.999 of the
		// target day.
		return new Timestamp(setToEndOfDay(calendar).getTimeInMillis());
	}

	/** The end of the day the given number of days back from today, in milliseconds. */
	public static long getTargetEndOfDayTimeInMillis(int daysBack)
	{
		Calendar calendar = Calendar.getInstance();
		// Uses the server's default zone, unlike the methods that take a CalendarFactory.
		calendar.add(Calendar.DAY_OF_MONTH, -daysBack);
		return setToEndOfDay(calendar).getTimeInMillis();
	}

	/** The moment shifted by the given number of calendar days. */
	public static Timestamp adjustTimestampByDays(CalendarFactory calendarFactory, long time, int days)
	{
		Calendar calendar = calendarFactory.get();
		calendar.setTimeInMillis(time);
		// Adds calendar days, not 24-hour periods, so the wall-clock time is kept across a
		// summer-time change.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new Timestamp(calendar.getTimeInMillis());
	}

	/* ---- request parameters ---- */

	/** The date of a yyyy-mm-dd parameter, at the start of that day; null if absent or malformed. */
	public static Timestamp getTimestamp(String name, ServletRequest request, CalendarFactory calendarFactory)
	{
		Calendar calendar = parseParameter(request.getParameter(name), calendarFactory);
		return calendar == null ? null : new Timestamp(setToStartOfDay(calendar).getTimeInMillis());
	}

	/** The date of a yyyy-mm-dd parameter, at the end of that day; null if absent or malformed. */
	public static Timestamp getDayEndTimestamp(String name, ServletRequest request, CalendarFactory calendarFactory)
	{
		Calendar calendar = parseParameter(request.getParameter(name), calendarFactory);
		return calendar == null ? null : new Timestamp(setToEndOfDay(calendar).getTimeInMillis());
	}

	private static Calendar parseParameter(String value, CalendarFactory calendarFactory)
	{
		// Missing or blank text gives null, as does text the format rejects.
		if (value == null || value.trim().isEmpty())
			return null;
		Calendar calendar = calendarFactory.get();
		SimpleDateFormat format = new SimpleDateFormat(HTML5_DATE);
		// Not lenient, so 2020-02-30 is rejected rather than rolled into March.
		format.setLenient(false);
		// Read in the calendar's zone, so the start and end of the day are the user's, not the
		// server's.
		format.setTimeZone(calendar.getTimeZone());
		try {
			// DateFormat.parse may stop before the end of the text, so trailing characters after a
			// valid date are accepted.
			calendar.setTime(format.parse(value.trim()));
		} catch (ParseException e) {
			return null;
		}
		return calendar;
	}

	/** The date of an HTML5 date input (yyyy-mm-dd). */
	public static Date parseHtml5Date(String value) throws ParseException
	{
		// Parsed in the server's default zone, unlike request parameters, which use the calendar's
		// zone.
		SimpleDateFormat format = new SimpleDateFormat(HTML5_DATE);
		format.setLenient(false);
		return format.parse(value);
	}

	/** The moment of an HTML5 local date and time input (yyyy-mm-ddThh:mm). */
	public static Timestamp parseHtml5Datetime(String value) throws ParseException
	{
		SimpleDateFormat format = new SimpleDateFormat(HTML5_DATETIME);
		format.setLenient(false);
		return new Timestamp(format.parse(value).getTime());
	}

	/* ---- showing dates ---- */

	/** A format of the date, with or without the time, in the calendar's time zone. */
	public static DateFormat dateFormat(boolean withTime, Locale locale, Calendar calendar)
	{
		DateFormat format = withTime
			? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale)
			: DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		// Formatted in the calendar's zone, not the server's.
		format.setTimeZone(calendar.getTimeZone());
		return format;
	}

	public static String showDate(Date date, Locale locale, CalendarFactory calendarFactory)
	{
		return showDate(date, false, locale, calendarFactory);
	}

	public static String showDate(Date date, boolean withTime, Locale locale, CalendarFactory calendarFactory)
	{
		// A null date shows as empty text, and the sentinel date shows as TBC.
		if (isNull(date))
			return date == null ? "" : TO_BE_CONFIRMED_TEXT;
		return dateFormat(withTime, locale, calendarFactory.get()).format(date);
	}

	/**
	 * @param shortForm the short date form (numbers only)
	 * @param withZone the time zone after the time
	 */
	public static String showDate(Date date, boolean withTime, boolean shortForm, Locale locale, CalendarFactory calendarFactory, boolean withZone)
	{
		if (isNull(date))
			return date == null ? "" : TO_BE_CONFIRMED_TEXT;
		int dateStyle = shortForm ? DateFormat.SHORT : DateFormat.MEDIUM;
		DateFormat format = withTime ? DateFormat.getDateTimeInstance(dateStyle, DateFormat.SHORT, locale) : DateFormat.getDateInstance(dateStyle, locale);
		TimeZone zone = calendarFactory.get().getTimeZone();
		format.setTimeZone(zone);
		String text = format.format(date);
		// The zone's short name follows daylight time on that date, so summer and winter dates
		// show different names.
		return withTime && withZone ? text + " " + zone.getDisplayName(zone.inDaylightTime(date), TimeZone.SHORT, locale) : text;
	}

	public static String showDate(Date date, Locale locale, TimeZone zone)
	{
		if (isNull(date))
			return date == null ? "" : TO_BE_CONFIRMED_TEXT;
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		format.setTimeZone(zone);
		return format.format(date);
	}

	/** The date in the given pattern (of {@link SimpleDateFormat}) and time zone. */
	public static String showDate(Date date, String pattern, TimeZone zone)
	{
		if (isNull(date))
			return date == null ? "" : TO_BE_CONFIRMED_TEXT;
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(zone);
		return format.format(date);
	}

	/** The range as "start - end"; an open side is left empty. */
	public static String showDate(Range<Timestamp> range, CalendarFactory calendarFactory, Locale locale)
	{
		// An open side shows as empty text: a range with only a start gives "start - ".
		return showDate(range.start.orNull(), locale, calendarFactory) + " - " + showDate(range.end.orNull(), locale, calendarFactory);
	}

	/** The date, which must be given, in the calendar's time zone. */
	public static String showDateWithoutCheckingNull(Date date, Locale locale, CalendarFactory calendarFactory)
	{
		// The sentinel date is not caught here and prints as a date in year 9999.
		return dateFormat(false, locale, calendarFactory.get()).format(date);
	}

	/** The date as stored, not moved into any user's time zone. */
	public static String showFixedDate(Date date, Locale locale, boolean withTime)
	{
		if (isNull(date))
			return date == null ? "" : TO_BE_CONFIRMED_TEXT;
		DateFormat format = withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale) : DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		// No zone is set, so the date is formatted in the server's default zone.
		return format.format(date);
	}

	/**
	 * The date of a course item, with its time: in the time zone the item is
	 * held in when it names one, else in the user's.
	 * @param timeZoneId the id of the item's time zone, null for the user's
	 * @param item the course item the date belongs to
	 */
	public static String showCourseDate(Date date, String timeZoneId, Object item, CalendarFactory calendarFactory, Locale locale)
	{
		if (isNull(date))
			return date == null ? "" : TO_BE_CONFIRMED_TEXT;
		// TimeZone.getTimeZone gives GMT for an id it does not know.
		TimeZone zone = timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : calendarFactory.get().getTimeZone();
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
		format.setTimeZone(zone);
		return format.format(date);
	}

	/**
	 * The text field a form's date is entered in: named as given, the date written in the date
	 * format (the calendars' time zone), empty where there is no date; the extra text, where given,
	 * as its title, and read-only where not editable. The resources and the picker flag are for the
	 * date picker a page adds.
	 */
	public static org.apache.ecs.html.Input dateSelector(java.util.ResourceBundle bundle, String name, int size, Timestamp value, String extra,
		boolean editable, String dateFormat, CalendarFactory calendars, boolean picker, TimeZone zone)
	{
		// Without a date the field is empty.
		String text = "";
		if (value != null)
		{
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			// A given zone wins over the calendars' zone.
			format.setTimeZone(zone != null ? zone : calendars.get().getTimeZone());
			text = format.format(value);
		}
		org.apache.ecs.html.Input input = new org.apache.ecs.html.Input(org.apache.ecs.html.Input.TEXT, name, text);
		input.setSize(size);
		if (extra != null && !extra.isEmpty())
			input.setTitle(extra);
		if (!editable)
			input.setReadOnly(true);
		return input;
	}

	/**
	 * The text field of a form's date that the date picker can clear (the page adds the picker and its
	 * clear button): the date written as yyyy-mm-dd, the form's EKPDate reads back; read-only where not editable.
	 */
	public static org.apache.ecs.html.Input dateSelectorAllowClear(java.util.ResourceBundle bundle, String name, String formName, int size,
		Timestamp value, java.util.Locale locale, CalendarFactory calendars, boolean editable, TimeZone zone)
	{
		org.apache.ecs.html.Input input = dateSelector(bundle, name, size, value, null, editable, HTML5_DATE, calendars, true, zone);
		input.setID(name);
		return input;
	}

	/**
	 * The clearable date field that runs the given script when its date changes; the HTML date
	 * field writes the date in its own format, whatever the user's date format.
	 */
	public static org.apache.ecs.html.Input dateSelectorAllowClearWithCallback(java.util.ResourceBundle bundle, String name, String formName,
		int size, Timestamp value, String dateFormat, CalendarFactory calendars, boolean editable, String callback, TimeZone zone)
	{
		// bundle must not be null, since its locale is read.
		org.apache.ecs.html.Input input = dateSelectorAllowClear(bundle, name, formName, size, value, bundle.getLocale(), calendars, editable, zone);
		input.setOnChange(callback);
		return input;
	}

	/** A copy of the date; null stays null. */
	public static java.util.Date clone(java.util.Date date)
	{
		return date == null ? null : (java.util.Date) date.clone();
	}

	/**
	 * The dates of the range (start - end) in the viewer's time zone, else in the item's; the kind
	 * of session does not change how they are shown.
	 */
	public static String showNormalizedDateRange(Range<Timestamp> range, Locale locale, Object sessionType, TimeZone itemZone, TimeZone viewerZone)
	{
		// The viewer's zone comes first, then the item's, then the server default.
		TimeZone zone = viewerZone != null ? viewerZone : itemZone != null ? itemZone : TimeZone.getDefault();
		String start = showDate(range.start.orNull(), locale, zone);
		// Without an end, only the start is shown.
		return range.end.isPresent() ? start + " - " + showDate(range.end.get(), locale, zone) : start;
	}

	/**
	 * The dates of a course item's range (start - end) in the given date format; a missing date
	 * is left out. The times are shown as given: callers move them into the item's zone first.
	 */
	public static String showCourseDate(Range<Timestamp> range, CalendarFactory calendarFactory, Locale locale, Object sessionType, TimeZone zone, DateFormat format)
	{
		String start = range.start.isPresent() ? format.format(range.start.get()) : "";
		if (!range.end.isPresent())
			return start;
		// With only an end, the end is shown alone.
		return start.isEmpty() ? format.format(range.end.get()) : start + " - " + format.format(range.end.get());
	}

	/**
	 * The hidden fields of a date: the day (yyyy-MM-dd) under the name, its hour and minute under
	 * the name followed by "Hour" and "Minute", in the calendar of the factory.
	 */
	public static java.util.List<org.apache.ecs.Element> appendHiddenParameter(String name, CalendarFactory calendarFactory, Timestamp date)
	{
		Calendar calendar = calendarFactory.get();
		// date must not be null; Calendar.setTime throws on null.
		calendar.setTime(date);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The day is formatted through the same calendar, so it shares a zone with the hour and
		// minute fields.
		day.setCalendar(calendar);
		java.util.List<org.apache.ecs.Element> fields = new java.util.ArrayList<>();
		fields.add(new org.apache.ecs.html.Input(org.apache.ecs.html.Input.HIDDEN, name, day.format(date)));
		// Hours run from 0 to 23.
		fields.add(new org.apache.ecs.html.Input(org.apache.ecs.html.Input.HIDDEN, name + "Hour", calendar.get(Calendar.HOUR_OF_DAY)));
		fields.add(new org.apache.ecs.html.Input(org.apache.ecs.html.Input.HIDDEN, name + "Minute", calendar.get(Calendar.MINUTE)));
		return fields;
	}

	/**
	 * The dates of a course session for the user: its start (with the time where asked) and, for a
	 * session that lasts, its end, in the user's zone; empty where the session has no start.
	 */
	public static String showCourseDate(Timestamp start, TimeZone courseZone, boolean withTime, long duration, TimeZone userZone, Locale locale)
	{
		if (start == null)
		{
			return "";
		}
		if (isToBeConfirmed(start))
			return TO_BE_CONFIRMED_TEXT;
		DateFormat format = withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale)
				: DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		// The user's zone wins; the course zone is used only when the user has none.
		format.setTimeZone(userZone != null ? userZone : courseZone);
		String text = format.format(start);
		if (duration > 0)
		{
			// duration is in milliseconds: a 09:00 start and 5400000 show an end of 10:30, in the
			// same format and zone.
			text += " - " + format.format(new Date(start.getTime() + duration));
		}
		return text;
	}
}
