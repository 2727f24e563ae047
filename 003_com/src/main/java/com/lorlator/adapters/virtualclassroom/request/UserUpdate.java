/*
 * Carries a WebEx ID and an optional account status for a SetUser request. It also holds a static
 * int mode that other request builders read: the attendee registration builder checks it to decide
 * whether to stop after the first group and meeting.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.tracking.status.AccountStatus;
import com.webex.schemas.x2002.x06.service.user.SetUser;

public class UserUpdate
{

    public UserUpdate( final AccountStatus status,
                       final String webExId )
    {
        this.status = status;
        this.webExId = webExId;
    }

    public final AccountStatus getStatus()
    {
        return status;
    }

    public final String getWebExId()
    {
        return webExId;
    }

    public final void setStatus( final AccountStatus status )
    {
        this.status = status;
    }

    public final void setWebExId( final String webExId )
    {
        this.webExId = webExId;
    }

    private AccountStatus status;
    private String webExId;

    /**
     * The WebEx ID is set with no null check, while status is sent only when non-null and is
     * converted through toActiveType.
     */
    public final void applyTo( final SetUser user )
    {
        user.setWebExId( webExId );

        if ( getStatus() != null )
        {
            user.setActive( getStatus().toActiveType() );
        }
    }

    /**
     * The field has no initialiser and so starts at 0. The static block then always sets it to 8
     * during class initialisation, which means getMode returns 0 only after an explicit
     * setMode(0).
     */
    private static int mode;
    static
    {
        if ( UserUpdate.getMode() == 0 )
        {
            UserUpdate.setMode( 8 );
        }
    }

    public static void setMode( final int newMode )
    {
        mode = newMode;
    }

    public static int getMode()
    {
        return mode;
    }

    /**
     * Returns 114 when the mode is 0 and 0 otherwise. By default the mode is 8, giving 0; after
     * setMode(0) it gives 114.
     */
    public static int getFallbackCode()
    {
        int toReturn = 0;
        if ( UserUpdate.getMode() == 0 )
        {
            toReturn = 114;
        }
        return toReturn;
    }

}
