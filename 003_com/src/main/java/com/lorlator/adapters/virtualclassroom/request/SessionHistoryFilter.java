/*
 * Holds optional criteria for a training session history query and writes them into a
 * LsttrainingsessionHistory request. The fields and applyTo follow the same steps as the attendee
 * history filter, plus a host WebEx ID criterion and the session-history order type. Start and end
 * time ranges each become a scope element only when at least one of their two bounds is set. The
 * list cap and start-time order are always added, and each identifier that is non-null is set
 * directly on the request.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.history.EndTimeScopeType;
import com.webex.schemas.x2002.x06.service.history.LsttrainingsessionHistory;
import com.webex.schemas.x2002.x06.service.history.OrderTCHisByType;
import com.webex.schemas.x2002.x06.service.history.StartTimeScopeType;

import java.math.BigInteger;

public class SessionHistoryFilter
{

    /**
     * The four time bounds are strings in fixed positions, so two swapped bounds still compile and
     * go to the request unnoticed. Any argument may be null.
     */
    public SessionHistoryFilter( final String sessionStartTimeStart,
                                 final String sessionStartTimeEnd,
                                 final String sessionEndTimeStart,
                                 final String sessionEndTimeEnd,
                                 final Long confId,
                                 final String confName,
                                 final String hostWebExId,
                                 final Long sessionKey )
    {
        this.sessionStartTimeStart = sessionStartTimeStart;
        this.sessionStartTimeEnd = sessionStartTimeEnd;
        this.sessionEndTimeStart = sessionEndTimeStart;
        this.sessionEndTimeEnd = sessionEndTimeEnd;
        this.confId = confId;
        this.confName = confName;
        this.hostWebExId = hostWebExId;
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

    public final String getHostWebExId()
    {
        return hostWebExId;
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

    public final void setHostWebExId( final String hostWebExId )
    {
        this.hostWebExId = hostWebExId;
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
    private String hostWebExId;
    private String sessionEndTimeEnd;
    private String sessionEndTimeStart;
    private Long sessionKey;
    private String sessionStartTimeEnd;
    private String sessionStartTimeStart;
    /**
     * Every value is read through the final getters, so the request reflects the state at the time
     * of the call, including any earlier setter calls.
     */
    public final void applyTo( final LsttrainingsessionHistory history )
    {
         /*
         * maxRecords - 5
         * orderField - StartTime
         */

        if ( getSessionStartTimeStart() != null || getSessionStartTimeEnd() != null )
        {
            // Created only when a start bound exists. With only sessionStartTimeEnd set, the scope
            // holds just that end bound, and the start bound is left out.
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

        if ( getSessionEndTimeStart() != null || getSessionEndTimeEnd() != null )
        {
            // Independent of the start scope: an end range alone produces only this scope.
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


        // The cap of 5 and the start-time ordering do not depend on any field, so callers cannot
        // widen the list through this class.
        history.addNewListControl().setMaximumNum( BigInteger.valueOf( 5L ) );

        // OrderTCHisByType is the session-history order enum, separate from the attendee-history
        // enum used elsewhere, even though both use STARTTIME.
        history.addNewOrder().addOrderBy( OrderTCHisByType.STARTTIME );

        if ( getConfId() != null )
        {
            history.setConfID( getConfId() );
        }

        if ( getConfName() != null )
        {
            history.setConfName( getConfName() );
        }

        // The host criterion is the one field this filter has beyond the attendee history filter.
        // Like the others, it is sent only when non-null.
        if ( getHostWebExId() != null )
        {
            history.setHostWebExID( getHostWebExId() );
        }

        if ( getSessionKey() != null )
        {
            history.setSessionKey( getSessionKey() );
        }

    }
}
