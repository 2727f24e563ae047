/*
 * Decides whether a timestamp, once converted by a Converter, falls at or before a given
 * millisecond time.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.util.Converter;

import java.sql.Timestamp;

public class ReadinessCheck
{

    public ReadinessCheck( Timestamp ts, Converter cn )
    {
        this.timestamp=ts;
        this.clock=cn;
    }

    public boolean isReadyBy( long l )
    {
        // An inactive converter always yields false; otherwise a converted time of 1000 ms is
        // ready by 1000 but not by 999.
        if ( clock.isActive() )
        {
            final long l1 = getMillis();
            return l1 <= l;     }
        else return false;
    }

    public long getMillis()
    {
        return clock.convert( timestamp ).getTime();
    }

   private final Converter clock;
   private final Timestamp timestamp;}
