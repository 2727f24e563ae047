package com.lorlator.util;

import com.lorlator.appl.course.Course2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.progress.ProgressEntry;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A user's progress in a course as its home page shows it: the state of the course's record and
 * the date of the progress (the date of the progress entry where there is one, else the course's
 * completion date).
 */
public class ProgressContext {

	private final ProgressEntry entry;
	private final Course2 course;

	public ProgressContext(final ProgressEntry entry, final Course2 course) {
		this.entry = entry;
		this.course = course;
	}

	public CourseStatus getState() {
		return course.getStatus();
	}

	public Timestamp getDate() {
		return entry != null ? entry.getDate() : course.getCompletionDate();
	}

	/** The date of the progress, formatted for the locale; empty where there is none. */
	public String formatDate(final ResourceBundle bundle, final Locale locale, final CalendarFactory calendarFactory) {
		final Timestamp date = getDate();
		return date == null ? "" : EKPDate.showDate(date, false, true, locale, calendarFactory, false);
	}
}
