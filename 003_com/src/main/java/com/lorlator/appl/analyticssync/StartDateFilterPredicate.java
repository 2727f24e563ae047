/*
 * Accepts a transcript node when the query's start date falls after the node's grade timestamp, so
 * it keeps grades dated earlier than the start date.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.base.Predicate;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.dao.enrollment2.TranscriptNode;

class StartDateFilterPredicate implements Predicate<TranscriptNode>
{
 	final MatchContext query;
 	final PatchStep owner;
 	
 	StartDateFilterPredicate(final PatchStep owner, final MatchContext query )
 	{
 		this.owner = owner;
 		this.query = query;
 	}
     
    @Override
    public final boolean apply( final TranscriptNode node )
    {
        return this.query.getStartDate().after( node.getGrade().getTimestamp() );
    }
}
