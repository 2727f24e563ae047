/*
 * Holds optional date, time zone and session key criteria for a training session list and writes
 * them into a LstTrainingSession request. applyTo puts the four date bounds and the time zone ID
 * into one date scope, created only when any of those five is set. It always adds a cap of 20 and
 * start-time order, then sets the session key and the time zone ID on the request itself when they
 * are non-null.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.webex.schemas.x2002.x06.service.session.DateScopeType;
import com.webex.schemas.x2002.x06.service.session.OrderByTrackingType;
import com.webex.schemas.x2002.x06.service.trainingsession.LstTrainingSession;

import java.math.BigInteger;

public class TrainingSessionFilter
{

    /**
     * Unlike the summary filter, there is no host criterion. Any argument may be null, and the
     * four date bounds are strings taken in positional order.
     */
    public TrainingSessionFilter( final String startDateStart,
                                  final String startDateEnd,
                                  final String endDateStart,
                                  final String endDateEnd,
                                  final Long timeZoneId,
                                  final Long sessionKey )
    {
        this.startDateStart = startDateStart;
        this.startDateEnd = startDateEnd;
        this.endDateStart = endDateStart;
        this.endDateEnd = endDateEnd;
        this.timeZoneId = timeZoneId;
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
    private Long sessionKey;
    private String startDateEnd;
    private String startDateStart;
    private Long timeZoneId;
    public final void applyTo( final LstTrainingSession session )
    {
         /*
         * maxRecords - 20
         * orderField - StartTime
         */

        if ( getStartDateStart() != null || getStartDateEnd() != null || getEndDateStart() != null || getEndDateEnd() != null || getTimeZoneId() != null )
        {
            // With only the end-range bounds set, for example, the scope carries those two values
            // and no start-range bounds.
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


        // This list is capped at 20, where the other filters here cap at 5.
        session.addNewListControl().setMaximumNum( BigInteger.valueOf( 20L ) );

        session.addNewOrder().addOrderBy( OrderByTrackingType.STARTTIME );

        if ( getSessionKey() != null )
        {
            session.setSessionKey( getSessionKey() );
        }

        // When timeZoneId is set, it is written twice: once inside the date scope above and again
        // on the session element. Removing either write changes the request.
        if ( getTimeZoneId() != null )
        {
            session.setTimeZoneID( getTimeZoneId() );
        }

    }
}
