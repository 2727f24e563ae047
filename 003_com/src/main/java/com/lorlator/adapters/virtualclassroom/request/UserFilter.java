/*
 * Holds optional registration date, time zone, account status and name criteria for a user list
 * query and writes them into a LstUser request. applyTo groups the registration date bounds and
 * the time zone ID into a data scope, created only when one of the three is set. It always adds a
 * cap of 5 and ordering by last name, and sets status, email, first name, last name and WebEx ID
 * directly when they are non-null.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.tracking.status.AccountStatus;
import com.webex.schemas.x2002.x06.service.user.DataScopeType;
import com.webex.schemas.x2002.x06.service.user.LstUser;
import com.webex.schemas.x2002.x06.service.user.OrderByType;

import java.math.BigInteger;

public class UserFilter
{

    /**
     * The end date comes before the start date in this argument list, the reverse of the session
     * filters. Both are strings, so swapped arguments compile. Any argument may be null.
     */
    public UserFilter( final String regDateEnd,
                       final String regDateStart,
                       final Long timeZoneId,
                       final AccountStatus status,
                       final String email,
                       final String firstName,
                       final String lastName,
                       final String webExId )
    {
        this.regDateEnd = regDateEnd;
        this.regDateStart = regDateStart;
        this.timeZoneId = timeZoneId;
        this.status = status;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.webExId = webExId;
    }

    public final String getEmail()
    {
        return email;
    }

    public final String getFirstName()
    {
        return firstName;
    }

    public final String getLastName()
    {
        return lastName;
    }

    public final String getRegDateEnd()
    {
        return regDateEnd;
    }

    public final String getRegDateStart()
    {
        return regDateStart;
    }

    public final Long getTimeZoneId()
    {
        return timeZoneId;
    }

    public final AccountStatus getStatus()
    {
        return status;
    }

    public final String getWebExId()
    {
        return webExId;
    }

    public final void setEmail( final String email )
    {
        this.email = email;
    }

    public final void setFirstName( final String firstName )
    {
        this.firstName = firstName;
    }

    public final void setLastName( final String lastName )
    {
        this.lastName = lastName;
    }

    public final void setRegDateEnd( final String regDateEnd )
    {
        this.regDateEnd = regDateEnd;
    }

    public final void setRegDateStart( final String regDateStart )
    {
        this.regDateStart = regDateStart;
    }

    public final void setTimeZoneId( final Long timeZoneId )
    {
        this.timeZoneId = timeZoneId;
    }

    public final void setStatus( final AccountStatus status )
    {
        this.status = status;
    }

    public final void setWebExId( final String webExId )
    {
        this.webExId = webExId;
    }

    private String email;
    private String firstName;
    private String lastName;
    private String regDateEnd;
    private String regDateStart;
    private Long timeZoneId;
    private AccountStatus status;
    private String webExId;
    /**
     * Status is the only criterion that is converted rather than copied; every other value goes to
     * the request as stored.
     */
    public final void applyTo( final LstUser user )
    {
         /*
         * maxRecords - 5
         * orderField - LastName
         */

        if ( getRegDateStart() != null || getRegDateEnd() != null || getTimeZoneId() != null )
        {
            // Created only when a registration bound or the time zone is present. With only
            // timeZoneId set, for example, the scope holds just that ID.
            final DataScopeType dataScope = user.addNewDataScope();
            if ( getRegDateStart() != null )
            {
                dataScope.setRegDateStart( getRegDateStart() );
            }
            if ( getRegDateEnd() != null )
            {
                dataScope.setRegDateEnd( getRegDateEnd() );
            }
            if ( getTimeZoneId() != null )
            {
                dataScope.setTimeZoneID( getTimeZoneId() );
            }
        }

        user.addNewListControl().setMaximumNum( BigInteger.valueOf( 5L ) );

        // Users are ordered by last name, not by start time as in the session filters.
        user.addNewOrder().addOrderBy( OrderByType.LASTNAME );

        if ( getStatus() != null )
        {
            // AccountStatus is turned into the request's active type through toActiveType before
            // it is set, and the null check keeps that call from running on null.
            user.setActive( getStatus().toActiveType() );
        }

        if ( getEmail() != null )
        {
            user.setEmail( getEmail() );
        }

        if ( getFirstName() != null )
        {
            // Reads the field directly rather than through the getter. The getter is final and
            // returns the same field, so the value sent is identical.
            user.setFirstName( firstName );
        }

        if ( getLastName() != null )
        {
            user.setLastName( lastName );
        }

        if ( getWebExId() != null )
        {
            user.setWebExId( webExId );
        }

    }
}
