package com.lorlator.util.calendar;

import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Label;

/**
 * The two date fields of a range (its start and its end) of a form, under one label.
 */
public final class DateRangeFields {

	private DateRangeFields() {
	}

	/** The fields name + "Start" and name + "End" of the form, set to the dates (either may be null). */
	public static Element create(final ViewContext context, final String formName, final String name, final String label,
			final Date start, final Date end, final boolean editable) {
		final Div div = new Div();
		div.setClass("date-range");
		// Only the start field gets the label, which is a resource key looked up in the bundle;
		// the end field has none of its own.
		div.addElement(new Label(name + "Start").addElement(context.getResourceString(label)));
		// A null date leaves the field empty. Both fields use the user's time zone and locale from
		// the context.
		div.addElement(EKPDate.dateSelectorAllowClear(context.getBundle(), name + "Start", formName, 10, toTimestamp(start),
				context.getBundle().getLocale(), context.calendarFactory(), editable, context.timeZone()));
		div.addElement(EKPDate.dateSelectorAllowClear(context.getBundle(), name + "End", formName, 10, toTimestamp(end),
				context.getBundle().getLocale(), context.calendarFactory(), editable, context.timeZone()));
		return div;
	}

	private static Timestamp toTimestamp(final Date date) {
		// Null stays null; otherwise the time is copied to the millisecond.
		return date == null ? null : new Timestamp(date.getTime());
	}
}
