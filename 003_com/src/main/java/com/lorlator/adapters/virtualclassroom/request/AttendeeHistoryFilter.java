/*
 * Holds optional criteria for a training attendee history query and copies them into a
 * LsttrainingattendeeHistory request. The constructor or the setters fill the fields, and the
 * getters read them back. applyTo adds a start time scope only when at least one start bound is
 * set, and an end time scope on the same terms. It then adds a fixed list control and order, and
 * sets each conference or session identifier that is non-null. Every criterion is optional: a null
 * field leaves its element out of the request.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.history.EndTimeScopeType;
import com.webex.schemas.x2002.x06.service.history.LsttrainingattendeeHistory;
import com.webex.schemas.x2002.x06.service.history.OrderTCAttenHisByType;
import com.webex.schemas.x2002.x06.service.history.StartTimeScopeType;

import java.math.BigInteger;

public class AttendeeHistoryFilter
{

    /**
     * Any argument may be null, and each null means its element is left out when applyTo runs.
     * Time bounds are kept as strings with no parsing or range check, so a start later than an end
     * reaches the request unchanged.
     */
    public AttendeeHistoryFilter( final String sessionStartTimeStart,
                                  final String sessionStartTimeEnd,
                                  final String sessionEndTimeStart,
                                  final String sessionEndTimeEnd,
                                  final Long confId,
                                  final String confName,
                                  final Long sessionKey )
    {
        this.sessionStartTimeStart = sessionStartTimeStart;
        this.sessionStartTimeEnd = sessionStartTimeEnd;
        this.sessionEndTimeStart = sessionEndTimeStart;
        this.sessionEndTimeEnd = sessionEndTimeEnd;
        this.confId = confId;
        this.confName = confName;
        this.sessionKey = sessionKey;
    }

    public final Long getConfId()
    {
        return confId;
    }

    public final String getConfName()
    {
        return confName;
    }

    public final String getSessionEndTimeEnd()
    {
        return sessionEndTimeEnd;
    }

    public final String getSessionEndTimeStart()
    {
        return sessionEndTimeStart;
    }

    public final Long getSessionKey()
    {
        return sessionKey;
    }

    public final String getSessionStartTimeEnd()
    {
        return sessionStartTimeEnd;
    }

    public final String getSessionStartTimeStart()
    {
        return sessionStartTimeStart;
    }

    public final void setConfId( final Long confId )
    {
        this.confId = confId;
    }

    public final void setConfName( final String confName )
    {
        this.confName = confName;
    }

    public final void setSessionEndTimeEnd( final String sessionEndTimeEnd )
    {
        this.sessionEndTimeEnd = sessionEndTimeEnd;
    }

    public final void setSessionEndTimeStart( final String sessionEndTimeStart )
    {
        this.sessionEndTimeStart = sessionEndTimeStart;
    }

    public final void setSessionKey( final Long sessionKey )
    {
        this.sessionKey = sessionKey;
    }

    public final void setSessionStartTimeEnd( final String sessionStartTimeEnd )
    {
        this.sessionStartTimeEnd = sessionStartTimeEnd;
    }

    public final void setSessionStartTimeStart( final String sessionStartTimeStart )
    {
        this.sessionStartTimeStart = sessionStartTimeStart;
    }

    private Long confId;
    private String confName;
    private String sessionEndTimeEnd;
    private String sessionEndTimeStart;
    private Long sessionKey;
    private String sessionStartTimeEnd;
    private String sessionStartTimeStart;
    /**
     * Reads every value through the getters, so a value changed by a setter before this call is
     * the one sent.
     */
    public final void applyTo( final LsttrainingattendeeHistory history )
    {
         /*
         * maxRecords - 5
         * orderField - StartTime
         */

        if ( getSessionStartTimeStart() != null || getSessionStartTimeEnd() != null )
        {
            // The scope is created only inside this guard, so a filter with neither start bound
            // sends no start time scope rather than an empty one. For example, a start-of-range
            // value with a null end gives a scope holding only the start bound.
            final StartTimeScopeType startTimeScope = history.addNewStartTimeScope();
            if ( getSessionStartTimeStart() != null )
            {
                startTimeScope.setSessionStartTimeStart( getSessionStartTimeStart() );
            }
            if ( getSessionStartTimeEnd() != null )
            {
                startTimeScope.setSessionStartTimeEnd( getSessionStartTimeEnd() );
            }
        }

        // Same pattern for the end time range. The two scopes are independent, so the request can
        // hold either one, both or neither.
        if ( getSessionEndTimeStart() != null || getSessionEndTimeEnd() != null )
        {
            final EndTimeScopeType endTimeScope = history.addNewEndTimeScope();
            if ( getSessionEndTimeStart() != null )
            {
                endTimeScope.setSessionEndTimeStart( getSessionEndTimeStart() );
            }
            if ( getSessionEndTimeEnd() != null )
            {
                endTimeScope.setSessionEndTimeEnd( getSessionEndTimeEnd() );
            }
        }


        // The list cap of 5 and the start-time order are added on every call whatever the fields
        // hold, so this class has no way to change them.
        history.addNewListControl().setMaximumNum( BigInteger.valueOf( 5L ) );

        history.addNewOrder().addOrderBy( OrderTCAttenHisByType.STARTTIME );

        // The identifier criteria go directly on the request element rather than inside a scope,
        // each only when it is non-null.
        if ( getConfId() != null )
        {
            history.setConfID( getConfId() );
        }

        if ( getConfName() != null )
        {
            history.setConfName( getConfName() );
        }

        if ( getSessionKey() != null )
        {
            history.setSessionKey( getSessionKey() );
        }

    }
}
