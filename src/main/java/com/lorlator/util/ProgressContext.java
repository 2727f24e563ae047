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
	private final CourseStatus state;
	private final Timestamp date;
	private final Timestamp startDate;
	private final Timestamp endDate;
	private final Timestamp deadline;
	private final String itemId;

	public ProgressContext(final ProgressEntry entry, final Course2 course) {
		// State and date stay null here, so getState and getDate fall back to the course record
		// and the entry.
		this(entry, course, null, null, null, null, null, null);
	}

	/**
	 * @param entry the progress entry, null for none
	 * @param course the course's record, null for none
	 * @param state the state of the progress where there is no course record
	 * @param date the date of the progress, null for the entry's or the course's
	 * @param startDate the start of the item, null for none
	 * @param endDate the end of the item, null for none
	 * @param deadline the date the item is due by, null for none
	 * @param itemId the id of the item
	 */
	public ProgressContext(final ProgressEntry entry, final Course2 course, final CourseStatus state, final Timestamp date,
			final Timestamp startDate, final Timestamp endDate, final Timestamp deadline, final String itemId) {
		this.entry = entry;
		this.course = course;
		this.state = state;
		this.date = date;
		this.startDate = startDate;
		this.endDate = endDate;
		this.deadline = deadline;
		this.itemId = itemId;
	}

	public CourseStatus getState() {
		// A course record always wins; the given state counts only where there is no course.
		return course != null ? course.getStatus() : state;
	}

	public Timestamp getDate() {
		if (date != null) {
			return date;
		}
		// An explicit date wins, then the entry's date, then the course's completion date. With
		// neither a date nor an entry, the course is read, so it must be set.
		return entry != null ? entry.getDate() : course.getCompletionDate();
	}

	/** The date the item is due by; null where it has none. */
	public Timestamp getDeadline() {
		return deadline;
	}

	/** The date of the progress, formatted for the locale; empty where there is none. */
	public String formatDate(final ResourceBundle bundle, final Locale locale, final CalendarFactory calendarFactory) {
		// Goes through getDate rather than the field, so the entry and course fallbacks apply.
		final Timestamp date = getDate();
		return date == null ? "" : EKPDate.showDate(date, false, true, locale, calendarFactory, false);
	}
}
