/*
 * Holds optional filters for listing meeting attendees and writes them into a LstMeetingAttendee
 * document in populateAttendeeQuery. Each filter left null is left out of the request. Every
 * request is capped at 5 results and sorted by attendee name.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.session.JoinStatusCode;
import com.webex.schemas.x2002.x06.service.attendee.LstMeetingAttendee;
import com.webex.schemas.x2002.x06.service.attendee.OrderByType;

import java.math.BigInteger;

public class MeetingAttendeeQuery {
    private Long confId;
    /**
     * Stored as a JoinStatusCode but written to the document as its getValue() code.
     */
    private JoinStatusCode joinStatus;
    private Long meetingKey;
    private Long sessionKey;
    private Boolean inclHistory;

    /**
     * The constructor takes the arguments in the order confId, inclHistory, joinStatus,
     * meetingKey, sessionKey, which is not the field order.
     */
    public MeetingAttendeeQuery(Long confId, Boolean inclHistory, JoinStatusCode joinStatus, Long meetingKey, Long sessionKey) {
        this.confId = confId;
        this.inclHistory = inclHistory;
        this.joinStatus = joinStatus;
        this.meetingKey = meetingKey;
        this.sessionKey = sessionKey;
    }

    public final Long getConfId() {
        return this.confId;
    }

    public final JoinStatusCode getJoinStatus() {
        return this.joinStatus;
    }

    public final Long getMeetingKey() {
        return this.meetingKey;
    }

    public final Long getSessionKey() {
        return this.sessionKey;
    }

    public final Boolean getInclHistory() {
        return this.inclHistory;
    }

    public final void setConfId(Long value) {
        this.confId = value;
    }

    public final void setInclHistory(Boolean value) {
        this.inclHistory = value;
    }

    public final void setJoinStatus(JoinStatusCode value) {
        this.joinStatus = value;
    }

    public final void setMeetingKey(Long value) {
        this.meetingKey = value;
    }

    public final void setSessionKey(Long value) {
        this.sessionKey = value;
    }

    /**
     * The list control and sort order are added before any filter, so they appear even when every
     * filter is null.
     */
    public void populateAttendeeQuery(LstMeetingAttendee query) {
        query.addNewListControl().setMaximumNum(BigInteger.valueOf(5L));
        query.addNewOrder().addOrderBy(OrderByType.ATTENDEENAME);
        if (this.getConfId() != null) {
            query.setConfID(this.getConfId());
        }

        if (this.getInclHistory() != null) {
            query.setInclHistory(this.getInclHistory());
        }

        // Only a non-null status is converted through getValue(), so no null code is ever passed
        // to the document.
        if (this.getJoinStatus() != null) {
            query.setJoinStatus(this.getJoinStatus().getValue());
        }

        if (this.getMeetingKey() != null) {
            query.setMeetingKey(this.getMeetingKey());
        }

        if (this.getSessionKey() != null) {
            query.setSessionKey(this.getSessionKey());
        }

    }
}
