package com.lorlator.appl.course;

import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.TimeZone;

/**
 * The status line of an enrollment after a registration step: the outcome's message (key
 * "enrollment.outcome." and the outcome's name) with the course code and today's date.
 */
public class StatusFormatter {

	private final Enrollment enrollment;

	public StatusFormatter(Enrollment enrollment) {
		this.enrollment = enrollment;
	}

	public String format(Connection connection, MessageBundle bundle, EnrollmentOutcome outcome, CalendarFactory calendars,
			TimeZone timeZone) {
		// The date is written in the bundle's locale but in the given time zone, so near midnight
		// it is the zone's day, not the server's.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, bundle.getLocale());
		dateFormat.setTimeZone(timeZone);
		String date = dateFormat.format(calendars.get().getTime());
		// The message takes the course code as {0} and the date as {1}.
		return MessageFormat.format(bundle.getString("enrollment.outcome." + outcome.name()), enrollment.getCourseCode(), date);
	}
}
