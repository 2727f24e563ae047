/*
 * Wraps a ScheduleType: it keeps the duration, the start-date array and a recurring flag, and
 * resolves the time zone ID once at construction. The end date is derived on demand from the first
 * start date plus the duration. When ViewContext.getGuard() is non-null, construction also
 * replaces CourseSession's shared guard with a new two-element array.
 */
package com.lorlator.adapters.virtualclassroom.schedule;

import com.lorlator.adapters.virtualclassroom.reporting.TimeConverter;
import com.lorlator.adapters.virtualclassroom.reporting.TimeZoneResolver;
import com.lorlator.view.ViewContext;
import com.webex.schemas.x2002.x06.service.session.ScheduleType;

import java.sql.Timestamp;
import java.util.TimeZone;

public final class ScheduleWindow {
	private final Long duration;
	private final String[] startDates;
	private final TimeZone timeZone;
	private final boolean recurring;
	public ScheduleWindow(ScheduleType st, boolean recurring) {
		super();
		// The result is discarded, but the call forces CourseSession's static initializer to run
		// before its guard may be replaced below.
		CourseSession.getGuard();
		this.duration = st.getDuration();
		this.startDates = st.getStartDateArray();
		this.timeZone = TimeZoneResolver.resolve(st.getTimeZoneID()).getTimeZone();
		this.recurring = recurring;
		if (ViewContext.getGuard() != null) {
			CourseSession.setGuard(new ViewContext[2]);
		}
	}
	/**
	 * @return the startDate
	 */
	public Timestamp getStartDate() {
		// Only the first entry is used, so an empty array throws ArrayIndexOutOfBoundsException.
		return TimeConverter.toTimestamp(this.startDates[0]);
	}
	/**
	 * @return the endDate
	 */
	public Timestamp getEndDate() {
		// Recomputed on every call from getStartDate, so it follows the same first-entry rule.
		return TimeConverter.addDuration(getStartDate(), this.duration);
	}
	/**
	 * @return the timeZone
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}
	/**
	 * @return the recurring
	 */
	public boolean getRecurring() {
		return recurring;
	}
	
	

}
