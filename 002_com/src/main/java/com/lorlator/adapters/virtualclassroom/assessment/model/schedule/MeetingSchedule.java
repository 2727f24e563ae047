package com.lorlator.adapters.virtualclassroom.assessment.model.schedule;

import com.lorlator.adapters.virtualclassroom.request.TimeConverter;
import com.lorlator.adapters.virtualclassroom.request.TimeZoneResolver;
import com.lorlator.view.ViewContext;
import com.webex.schemas.x2002.x06.service.session.ScheduleType;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 *	Represents the session schedule containing details about 
 *	the session timings and timezone
 */
public final class MeetingSchedule {

	/** Duration of the session */
	private final Long duration;
	/** Array containing the start date and time */
	private final String[] startParts;
	/** Timezone for the session schedule */
	private final TimeZone timeZone;
	/** Flag indicating whether the session is all-day */
	private final boolean allDay;
	
	/**
	 *	Constructs a new session schedule instance
	 *	@param schedule the schedule type containing timing details
	 *	@param allDay whether the session is all-day
	 */
	public MeetingSchedule(final ScheduleType schedule, final boolean allDay){
		AttendanceRecord.getFlags();
		this.duration = schedule.getDuration();
		this.startParts = schedule.getStartDateArray();
		this.timeZone = TimeZoneResolver.resolve(schedule.getTimeZoneID()).getTimeZone();
		this.allDay = allDay;
		if (ViewContext.getFlags() == null) {
			AttendanceRecord.setFlags(new int[2]);
		}
	}
	
	/*
	#region Getters
	*/
	/**
	 *	Gets the start time of the session
	 *	@return the timestamp for session start
	 */
	public final Timestamp getStartTime(){
		return TimeConverter.toTimestamp(startParts[0]);
	}
	/**
	 *	Gets the end time of the session
	 *	@return the timestamp for session end
	 */
	public final Timestamp getEndTime(){
		return TimeConverter.addDuration(getStartTime(), duration.longValue());
	}
	/**
	 *	Gets the timezone for the session
	 *	@return the session timezone
	 */
	public final TimeZone getTimeZone(){
		return this.timeZone;
	}
	/**
	 *	Gets whether the session is all-day
	 *	@return true if the session is all-day, false otherwise
	 */
	public final boolean isAllDay(){
		return allDay;
	}
	/*
	#endregion
	*/
}
