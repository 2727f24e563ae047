package com.lorlator.view.catalogviewer;

import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.TimeZone;

/**
 * Formats a date of a session for a page: with or without the time, in the viewer's or the session's
 * time zone.
 */
public final class DateDisplay {

	private DateDisplay() {
	}

	/** The date in the viewer's locale and time zone; "" when there is none. */
	public static String format(ViewContext context, AssessmentItem session, Timestamp date, boolean withTime) {
		return format(context, session, date, withTime, true, null);
	}

	/**
	 * The date in the viewer's locale; "" when there is none.
	 *
	 * @param withTime     whether the time of day is shown
	 * @param viewerZone   whether the viewer's time zone is used (else the session's)
	 * @param sessionZone  the session's time zone
	 */
	public static String format(ViewContext context, AssessmentItem session, Timestamp date, boolean withTime,
			boolean viewerZone, TimeZone sessionZone) {
		if (date == null) {
			return "";
		}
		// A new format is built on each call because DateFormat is not thread-safe and setTimeZone
		// changes it. SHORT shows the time without seconds.
		DateFormat format = withTime
				? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, context.getLocale())
				: DateFormat.getDateInstance(DateFormat.MEDIUM, context.getLocale());
		// The viewer's zone is also used when the session's zone is asked for but is null, so a
		// missing zone never fails.
		TimeZone zone = viewerZone || sessionZone == null ? context.timeZone() : sessionZone;
		format.setTimeZone(zone);
		return format.format(date);
	}
}
