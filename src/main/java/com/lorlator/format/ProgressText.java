package com.lorlator.format;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.ProgressContext;

import java.text.DateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * The texts that describe a learner's progress in an item.
 */
public enum ProgressText {

	/** The state of the progress and the date it is due by or was reached on. */
	PROGRESS_STATUS_DEADLINE;

	/**
	 * The text of the progress: its state's label, then its deadline (else its date) in the given
	 * zone; empty where the progress has none of these.
	 */
	public String format(final ProgressContext context, final ResourceBundle bundle, final Locale locale, final TimeZone zone) {
		final StringBuilder text = new StringBuilder();
		final CourseStatus state = context.getState();
		if (state != null) {
			text.append(state.getLabel().localize(locale));
		}
		// The deadline wins over the date; at most one of them is shown.
		final java.sql.Timestamp date = context.getDeadline() != null ? context.getDeadline() : context.getDate();
		if (date != null) {
			// DateFormat keeps mutable state, so one is made per call rather than shared; the zone
			// decides which day a timestamp falls on.
			final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			format.setTimeZone(zone);
			// The space goes in only between a label and a date, never at the start.
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(format.format(date));
		}
		return text.toString();
	}
}
