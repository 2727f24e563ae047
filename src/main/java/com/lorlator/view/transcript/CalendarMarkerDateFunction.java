package com.lorlator.view.transcript;

import com.google.common.base.Function;

import java.sql.Timestamp;

/**
 * The date of a calendar marker, to order markers by.
 */
class CalendarMarkerDateFunction implements Function<CalendarMarker, Timestamp> {

	final CourseCalendarPage owner;

	CalendarMarkerDateFunction(final CourseCalendarPage owner) {
		this.owner = owner;
	}

	@Override
	public Timestamp apply(final CalendarMarker marker) {
		// A marker with no date gives null.
		return marker.getDate();
	}
}
