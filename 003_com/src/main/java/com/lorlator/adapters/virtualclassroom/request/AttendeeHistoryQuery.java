/*
 * Holds optional filters for an attendee-history lookup and copies them onto a
 * LstmeetingattendeeHistory request document. The caller fills the object through the constructor
 * or the setters and then calls populateHistory on the document. A null field means that filter is
 * left out of the request. Start-time bounds and end-time bounds each go into their own scope
 * element, and that element is created only when one of its two bounds is set. The list size and
 * sort order are written the same way on every call, whatever the fields hold.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.history.EndTimeScopeType;
import com.webex.schemas.x2002.x06.service.history.LstmeetingattendeeHistory;
import com.webex.schemas.x2002.x06.service.history.OrderMCAttenHisByType;
import com.webex.schemas.x2002.x06.service.history.StartTimeValueType;

import java.math.BigInteger;

public class AttendeeHistoryQuery {
    private Long confId;
    private String confName;
    private Boolean inclAudioOnly;
    private Long meetingKey;
    /**
     * The four time bounds are plain strings passed through unchanged; no parsing or checking
     * happens here, so their format is whatever the document setters accept.
     */
    private String sessionEndTimeEnd;
    private String sessionEndTimeStart;
    private String sessionStartTimeEnd;
    private String sessionStartTimeStart;

    /**
     * The parameter order differs from the field order: the start-time pair comes first, then the
     * end-time pair, then conference id, name, audio-only flag and meeting key.
     */
    public AttendeeHistoryQuery(String sessionStartTimeStart, String sessionStartTimeEnd, String sessionEndTimeStart, String sessionEndTimeEnd, Long confId, String confName, Boolean inclAudioOnly, Long meetingKey) {
        this.sessionStartTimeStart = sessionStartTimeStart;
        this.sessionStartTimeEnd = sessionStartTimeEnd;
        this.sessionEndTimeStart = sessionEndTimeStart;
        this.sessionEndTimeEnd = sessionEndTimeEnd;
        this.confId = confId;
        this.confName = confName;
        this.inclAudioOnly = inclAudioOnly;
        this.meetingKey = meetingKey;
    }

    public final Long getConfId() {
        return this.confId;
    }

    public final String getConfName() {
        return this.confName;
    }

    public final Long getMeetingKey() {
        return this.meetingKey;
    }

    public final String getSessionEndTimeEnd() {
        return this.sessionEndTimeEnd;
    }

    public final String getSessionEndTimeStart() {
        return this.sessionEndTimeStart;
    }

    public final String getSessionStartTimeEnd() {
        return this.sessionStartTimeEnd;
    }

    public final String getSessionStartTimeStart() {
        return this.sessionStartTimeStart;
    }

    public final Boolean getInclAudioOnly() {
        return this.inclAudioOnly;
    }

    public final void setConfId(Long value) {
        this.confId = value;
    }

    public final void setConfName(String value) {
        this.confName = value;
    }

    public final void setInclAudioOnly(Boolean value) {
        this.inclAudioOnly = value;
    }

    public final void setMeetingKey(Long value) {
        this.meetingKey = value;
    }

    public final void setSessionEndTimeEnd(String value) {
        this.sessionEndTimeEnd = value;
    }

    public final void setSessionEndTimeStart(String value) {
        this.sessionEndTimeStart = value;
    }

    public final void setSessionStartTimeEnd(String value) {
        this.sessionStartTimeEnd = value;
    }

    public final void setSessionStartTimeStart(String value) {
        this.sessionStartTimeStart = value;
    }

    /**
     * Each call adds new child elements (scopes, list control, order) to the given document, so it
     * is meant to be run on a document that does not yet have them.
     */
    public final void populateHistory(LstmeetingattendeeHistory history) {
        StartTimeValueType startScope;
        // The start-time scope element is created only when at least one of its bounds is
        // non-null; for example, with only sessionStartTimeStart set, the scope holds just that
        // bound and no end value.
        if (this.getSessionStartTimeStart() != null || this.getSessionStartTimeEnd() != null) {
            startScope = history.addNewStartTimeScope();
            if (this.getSessionStartTimeStart() != null) {
                startScope.setSessionStartTimeStart(this.getSessionStartTimeStart());
            }

            if (this.getSessionStartTimeEnd() != null) {
                startScope.setSessionStartTimeEnd(this.getSessionStartTimeEnd());
            }
        }

        EndTimeScopeType endScope;
        // The same rule applies to the end-time scope, which is independent of the start-time
        // scope; a query can carry either one, both or neither.
        if (this.getSessionEndTimeStart() != null || this.getSessionEndTimeEnd() != null) {
            endScope = history.addNewEndTimeScope();
            if (this.getSessionEndTimeStart() != null) {
                endScope.setSessionEndTimeStart(this.getSessionEndTimeStart());
            }

            if (this.getSessionEndTimeEnd() != null) {
                endScope.setSessionEndTimeEnd(this.getSessionEndTimeEnd());
            }
        }

        // Every request asks for at most 5 results ordered by start time; neither value depends on
        // the query's fields.
        history.addNewListControl().setMaximumNum(BigInteger.valueOf(5L));
        history.addNewOrder().addOrderBy(OrderMCAttenHisByType.STARTTIME);
        // The remaining scalar filters are copied only when non-null, so an unset field is absent
        // from the document rather than sent empty.
        if (this.getConfId() != null) {
            history.setConfID(this.getConfId());
        }

        if (this.getConfName() != null) {
            history.setConfName(this.getConfName());
        }

        if (this.getInclAudioOnly() != null) {
            history.setInclAudioOnly(this.getInclAudioOnly());
        }

        if (this.getMeetingKey() != null) {
            history.setMeetingKey(this.getMeetingKey());
        }

    }
}
