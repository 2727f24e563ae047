/*
 * Holds optional filters for a meeting summary listing and writes them into a LstsummaryMeeting
 * document in populateMeetings. The four date bounds and the time zone share one date-scope
 * element, which is created only when any of them is set. The result count and sort order are
 * fixed, and the host id and meeting key are added only when non-null.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.meeting.DateScopeType;
import com.webex.schemas.x2002.x06.service.meeting.LstsummaryMeeting;
import com.webex.schemas.x2002.x06.service.meeting.OrderByType;

import java.math.BigInteger;

public class MeetingSummaryQuery {
    private String endDateEnd;
    private String endDateStart;
    private String hostWebExId;
    private Long meetingKey;
    private String startDateEnd;
    private String startDateStart;
    /**
     * The time zone belongs to the date scope, so setting it alone is enough to make
     * populateMeetings create that element.
     */
    private Long timeZoneId;

    /**
     * The constructor takes the start pair, then the end pair, then time zone, host id and meeting
     * key.
     */
    public MeetingSummaryQuery(String startDateStart, String startDateEnd, String endDateStart, String endDateEnd, Long timeZoneId, String hostWebExId, Long meetingKey) {
        this.startDateStart = startDateStart;
        this.startDateEnd = startDateEnd;
        this.endDateStart = endDateStart;
        this.endDateEnd = endDateEnd;
        this.timeZoneId = timeZoneId;
        this.hostWebExId = hostWebExId;
        this.meetingKey = meetingKey;
    }

    public final String getEndDateEnd() {
        return this.endDateEnd;
    }

    public final String getEndDateStart() {
        return this.endDateStart;
    }

    public final String getHostWebExId() {
        return this.hostWebExId;
    }

    public final Long getMeetingKey() {
        return this.meetingKey;
    }

    public final String getStartDateEnd() {
        return this.startDateEnd;
    }

    public final String getStartDateStart() {
        return this.startDateStart;
    }

    public final Long getTimeZoneId() {
        return this.timeZoneId;
    }

    public final void setEndDateEnd(String value) {
        this.endDateEnd = value;
    }

    public final void setEndDateStart(String value) {
        this.endDateStart = value;
    }

    public final void setHostWebExId(String value) {
        this.hostWebExId = value;
    }

    public final void setMeetingKey(Long value) {
        this.meetingKey = value;
    }

    public final void setStartDateEnd(String value) {
        this.startDateEnd = value;
    }

    public final void setStartDateStart(String value) {
        this.startDateStart = value;
    }

    public final void setTimeZoneId(Long value) {
        this.timeZoneId = value;
    }

    public final void populateMeetings(LstsummaryMeeting meetings) {
        DateScopeType dateScope;
        // The scope is created if any of the five values is non-null; for example, with only
        // timeZoneId set, the document gets a date scope that holds the time zone and no date
        // bounds.
        if (this.getStartDateStart() != null || this.getStartDateEnd() != null || this.getEndDateStart() != null || this.getEndDateEnd() != null || this.getTimeZoneId() != null) {
            dateScope = meetings.addNewDateScope();
            if (this.getStartDateStart() != null) {
                dateScope.setStartDateStart(this.getStartDateStart());
            }

            if (this.getStartDateEnd() != null) {
                dateScope.setStartDateEnd(this.getStartDateEnd());
            }

            if (this.getEndDateStart() != null) {
                dateScope.setEndDateStart(this.getEndDateStart());
            }

            if (this.getEndDateEnd() != null) {
                dateScope.setEndDateEnd(this.getEndDateEnd());
            }

            if (this.getTimeZoneId() != null) {
                dateScope.setTimeZoneID(this.getTimeZoneId());
            }
        }

        // Every request is capped at 5 results ordered by start time, whatever filters are set.
        meetings.addNewListControl().setMaximumNum(BigInteger.valueOf(5L));
        meetings.addNewOrder().addOrderBy(OrderByType.STARTTIME);
        // The host id and meeting key are added only when non-null, after the fixed list settings.
        if (this.getHostWebExId() != null) {
            meetings.setHostWebExID(this.getHostWebExId());
        }

        if (this.getMeetingKey() != null) {
            meetings.setMeetingKey(this.getMeetingKey());
        }

    }
}
