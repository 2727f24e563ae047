package com.lorlator.appl.allocation;

import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shows when a session runs: its first and last day and time, in its time zone.
 */
public final class SessionDateFormatter {

	private SessionDateFormatter() {
	}

	/**
	 * The session's start and end, in the given time zone or, where none is given, in the
	 * session's; empty for a session without dates.
	 */
	public static String format(CourseSession session, Locale locale, TimeZone timeZone) {
		Range<Timestamp> dates = session.getDateRange();
		// Both ends are needed; a range open at either end shows as empty rather than as half a
		// span.
		if (dates == null || !dates.start.isPresent() || !dates.end.isPresent()) {
			return "";
		}
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
		// An explicit zone wins over the session's; with neither, the format keeps the JVM default
		// zone.
		TimeZone zone = timeZone != null ? timeZone : session.getTimeZone();
		if (zone != null) {
			format.setTimeZone(zone);
		}
		return format.format(dates.start.get()) + " - " + format.format(dates.end.get());
	}
}
