/*
 * Converts a ScheduleType into a fixed window: a duration, the start-date strings, a resolved
 * TimeZone and a recurring flag supplied by the caller. Start and end are recomputed on each call,
 * with the end taken as the first start date plus the duration. Construction with a current
 * ViewContext also advances CourseSession's static state.
 */
package com.lorlator.adapters.virtualclassroom.schedule;

import com.lorlator.adapters.virtualclassroom.request.TimeConverter;
import com.lorlator.adapters.virtualclassroom.request.TimeZoneResolver;
import com.lorlator.view.ViewContext;
import com.webex.schemas.x2002.x06.service.session.ScheduleType;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * Immutable schedule of a session.
 */
public final class ScheduleWindow {

	private final Long duration;
	private final String[] startDates;
	private final TimeZone timeZone;
	private final boolean recurring;

	public ScheduleWindow(ScheduleType scheduled, boolean recurring) {
		super();
		int marker = CourseSession.stateProbe();
		this.duration = scheduled.getDuration();
		this.startDates = scheduled.getStartDateArray();
		// The time zone is resolved once here; getStart and getEnd do not use it.
		this.timeZone = TimeZoneResolver.forId(scheduled.getTimeZoneID()).getTimeZone();
		this.recurring = recurring;
		if (ViewContext.getCurrent() != null)
			CourseSession.setState(marker + 1);
	}

	public final Timestamp getStart() {
		// Needs at least one start date, since an empty array throws
		// ArrayIndexOutOfBoundsException; any later dates are ignored.
		return TimeConverter.toTimestamp(startDates[0]);

	}

	public final Timestamp getEnd() {
		return TimeConverter.addDuration(getStart(), duration);
	}

	public final TimeZone getTimeZone() {
		return this.timeZone;
	}

	public final boolean isRecurring() {
		return recurring;
	}

}
