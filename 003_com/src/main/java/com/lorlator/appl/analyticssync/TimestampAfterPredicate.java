/*
 * Accepts a transcript node when the range has no end or when its end falls after the node's grade
 * timestamp; with no end, every node passes.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.base.Predicate;
import com.lorlator.dao.enrollment2.TranscriptNode;
import com.lorlator.util.Range;

import java.sql.Timestamp;

class TimestampAfterPredicate implements Predicate<TranscriptNode>
{
 	final Range filter;
 	final JdbcExecutor owner;    
 	
 	TimestampAfterPredicate( final JdbcExecutor owner, final Range filter )
 	{
 		this.owner = owner;
 		this.filter = filter;
 	}
     
    @Override
    public final boolean apply( final TranscriptNode node )
    {
    	if ( this.filter.end.isPresent() )
    	{
    		// The end value is cast to Timestamp, so a range holding another type throws
    		// ClassCastException.
    		return ( (Timestamp) this.filter.end.get() ).after( node.getGrade().getTimestamp() );
    	}
    	else
    	{
    		return true;
    	}
    }
}
