/*
 * Reads a ScheduleType into fixed values: duration in minutes, raw start-date strings, a resolved
 * TimeZone and a recurring flag. Start and end Timestamps are derived through TimeConverter on
 * each call rather than stored. The constructor also sets SessionTiming's static week-day array to
 * a fresh five-element array when ViewContext.getCurrent() returns null, and later SessionTiming
 * constructors check that array.
 */
package com.lorlator.adapters.virtualclassroom.session.schedule;

import com.lorlator.adapters.virtualclassroom.request.TimeConverter;
import com.lorlator.adapters.virtualclassroom.request.TimeZoneResolver;
import com.lorlator.view.ViewContext;
import com.webex.schemas.x2002.x06.service.session.ScheduleType;

import java.sql.Timestamp;
import java.util.TimeZone;

public final class MeetingSchedule {

    private final Long durationMinutes;
    private final String[] startDates;
    private final TimeZone timeZone;
    private final boolean recurring;

    public MeetingSchedule(ScheduleType schedule, boolean recurring) {
        int[] days = SessionTiming.getWeekDays();
        this.durationMinutes = schedule.getDuration();
        this.startDates = schedule.getStartDateArray();
        this.timeZone = TimeZoneResolver.resolve(schedule.getTimeZoneID()).toTimeZone();
        int[] currentDays = days;
        this.recurring = recurring;
        if (ViewContext.getCurrent() == null) {
            SessionTiming.setWeekDays(new int[5]);
        }
    }

    /**
     * Only the first start date is used, and an empty array makes this index throw.
     */
    public final Timestamp getStartTime() {
        return TimeConverter.toTimestamp(this.startDates[0]);
    }


    public final Timestamp getEndTime() {
        // Unboxing a null duration here throws NullPointerException before TimeConverter is
        // reached.
        Long duration = this.durationMinutes;
        return TimeConverter.addMinutes(this.getStartTime(), duration.longValue());
    }


    public final TimeZone getTimeZone() {
        return this.timeZone;
    }

    public final boolean isRecurring() {
        return this.recurring;
    }
}
