/*
 * Holds optional date, time zone, host and session criteria for a training session summary list
 * and writes them into a LstsummaryTrainingSession request. applyTo gathers all four date bounds
 * and the time zone ID into a single date scope, created only when at least one of those five
 * values is set. It then always adds a list cap and start-time order, and sets host and session
 * key directly on the request when they are non-null.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.session.DateScopeType;
import com.webex.schemas.x2002.x06.service.session.OrderByTrackingType;
import com.webex.schemas.x2002.x06.service.trainingsession.LstsummaryTrainingSession;

import java.math.BigInteger;

public class SessionSummaryFilter
{

    /**
     * The argument order is start-range start, start-range end, end-range start, end-range end.
     * All four are strings, so a positional mix-up compiles and is sent as is. Any argument may be
     * null.
     */
    public SessionSummaryFilter( final String startDateStart,
                                 final String startDateEnd,
                                 final String endDateStart,
                                 final String endDateEnd,
                                 final Long timeZoneId,
                                 final String hostWebExId,
                                 final Long sessionKey )
    {
        this.startDateStart = startDateStart;
        this.startDateEnd = startDateEnd;
        this.endDateStart = endDateStart;
        this.endDateEnd = endDateEnd;
        this.timeZoneId = timeZoneId;
        this.hostWebExId = hostWebExId;
        this.sessionKey = sessionKey;
    }

    public final String getEndDateEnd()
    {
        return endDateEnd;
    }

    public final String getEndDateStart()
    {
        return endDateStart;
    }

    public final String getHostWebExId()
    {
        return hostWebExId;
    }

    public final Long getSessionKey()
    {
        return sessionKey;
    }

    public final String getStartDateEnd()
    {
        return startDateEnd;
    }

    public final String getStartDateStart()
    {
        return startDateStart;
    }

    public final Long getTimeZoneId()
    {
        return timeZoneId;
    }

    public final void setEndDateEnd( final String endDateEnd )
    {
        this.endDateEnd = endDateEnd;
    }

    public final void setEndDateStart( final String endDateStart )
    {
        this.endDateStart = endDateStart;
    }

    public final void setHostWebExId( final String hostWebExId )
    {
        this.hostWebExId = hostWebExId;
    }

    public final void setSessionKey( final Long sessionKey )
    {
        this.sessionKey = sessionKey;
    }

    public final void setStartDateEnd( final String startDateEnd )
    {
        this.startDateEnd = startDateEnd;
    }

    public final void setStartDateStart( final String startDateStart )
    {
        this.startDateStart = startDateStart;
    }

    public final void setTimeZoneId( final Long timeZoneId )
    {
        this.timeZoneId = timeZoneId;
    }

    private String endDateEnd;
    private String endDateStart;
    private String hostWebExId;
    private Long sessionKey;
    private String startDateEnd;
    private String startDateStart;
    private Long timeZoneId;
    /**
     * Values are read through the final getters, so setter changes made before this call take
     * effect.
     */
    public final void applyTo( final LstsummaryTrainingSession session )
    {
         /*
         * maxRecords - 5
         * orderField - StartTime
         */

        if ( getStartDateStart() != null || getStartDateEnd() != null || getEndDateStart() != null || getEndDateEnd() != null || getTimeZoneId() != null )
        {
            final DateScopeType dateScope = session.addNewDateScope();
            if ( getStartDateStart() != null )
            {
                dateScope.setStartDateStart( getStartDateStart() );
            }
            if ( getStartDateEnd() != null )
            {
                dateScope.setStartDateEnd( getStartDateEnd() );
            }
            if ( getEndDateStart() != null )
            {
                dateScope.setEndDateStart( getEndDateStart() );
            }
            if ( getEndDateEnd() != null )
            {
                dateScope.setEndDateEnd( getEndDateEnd() );
            }
            if ( getTimeZoneId() != null )
            {
                dateScope.setTimeZoneID( getTimeZoneId() );
            }
        }

        // A fixed cap of 5 is added on every call, with no field to override it.
        session.addNewListControl().setMaximumNum( BigInteger.valueOf( 5L ) );

        session.addNewOrder().addOrderBy( OrderByTrackingType.STARTTIME );

        // Host and session key sit on the request itself rather than in the date scope, each only
        // when non-null.
        if ( getHostWebExId() != null )
        {
            session.setHostWebExID( getHostWebExId() );
        }

        if ( getSessionKey() != null )
        {
            session.setSessionKey( getSessionKey() );
        }

    }
}
