package com.lorlator.view.catalogviewer;

import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Texts of a session as the catalog shows them: its instructors and its enrollment period.
 */
public final class SessionDisplayHelper {

	private SessionDisplayHelper() {
	}

	/** The names of the session's instructors, in the given name format, separated by commas. */
	public static String formatInstructors(CourseSession session, MessageBundle bundle, NameFormat nameFormat) {
		StringBuilder text = new StringBuilder();
		for (UserName name : session.getInstructors()) {
			// The comma goes before every name but the first. A session with no instructors gives
			// the empty string.
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(nameFormat.formatName(name));
		}
		return text.toString();
	}

	/**
	 * The days the session takes enrollments, in the given time zone; an open end shows empty.
	 */
	public static String formatEnrollmentPeriod(Locale locale, CalendarFactory calendarFactory, TimeZone timeZone,
			CourseSession session, MessageBundle bundle) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		// The zone is set after the calendar because setCalendar brings in the calendar's own
		// zone. A null zone keeps the calendar's zone.
		format.setCalendar(calendarFactory.get());
		if (timeZone != null) {
			format.setTimeZone(timeZone);
		}
		// The dash is always written, so an open end gives "start - " and no dates at all give " -
		// ".
		return date(format, session.getEnrollStartDate()) + " - " + date(format, session.getEnrollEndDate());
	}

	private static String date(DateFormat format, Timestamp date) {
		return date == null ? "" : format.format(date);
	}
}
