package com.lorlator.view.catalogviewer;

import com.lorlator.appl.CourseItem;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Range;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * The dates of catalog items as labels: shown in the item's own time zone where it has one, else
 * in the viewer's.
 */
final class DateLabels {

	private DateLabels() {
	}

	/** The registration period of the item, start - end; a missing date is left out. */
	static String rangeLabel(final Locale locale, final CalendarFactory calendars, final TimeZone viewerZone, final CourseItem item,
			final ResourceBundle bundle, final DateFormat format) {
		final Range<Timestamp> range = item.getRegistrationRange();
		// Without a viewer zone, the zone of the calendar factory's calendar is used.
		final DateFormat zoned = zoned(format, item, viewerZone != null ? viewerZone : calendars.get().getTimeZone());
		final String start = range.start.isPresent() ? zoned.format(range.start.get()) : "";
		final String end = range.end.isPresent() ? zoned.format(range.end.get()) : "";
		// With one end missing, the lone date shows with no dash. With both missing, the label is
		// empty.
		return start.isEmpty() || end.isEmpty() ? start + end : start + " - " + end;
	}

	/** The date, in the item's time zone where asked and it has one, else in the viewer's. */
	static String dateLabel(final ViewContext view, final CourseItem item, final Timestamp date, final boolean inItemZone,
			final DateFormat format) {
		final TimeZone viewerZone = view.timeZone() != null ? view.timeZone() : view.calendarFactory().get().getTimeZone();
		// Passing null as the item makes zoned skip the item's zone and use the viewer's zone.
		return (inItemZone ? zoned(format, item, viewerZone) : zoned(format, null, viewerZone)).format(date);
	}

	private static DateFormat zoned(final DateFormat format, final CourseItem item, final TimeZone viewerZone) {
		// The given format is cloned so that setting the zone never changes it for other callers,
		// which may share it across threads.
		final DateFormat zoned = (DateFormat) format.clone();
		zoned.setTimeZone(item != null && item.getTimeZone() != null ? item.getTimeZone() : viewerZone);
		return zoned;
	}
}
