/*
 * Tests a transcript node by passing its grade timestamp to the query's access filter, so it can
 * be used wherever a Guava predicate over transcript nodes is expected.
 */
package com.lorlator.appl.analyticssync;

import com.google.common.base.Predicate;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.dao.enrollment2.TranscriptNode;

class AccessFilterPredicate implements Predicate<TranscriptNode>
{
 	final MatchContext query;
 	final JdbcExecutor owner;
  
 	AccessFilterPredicate( final JdbcExecutor owner, final MatchContext query )
 	{
 		this.owner = owner;
 		this.query = query;
 	}
     
    @Override
    public final boolean apply( final TranscriptNode node )
    {
        return this.query.getAccessFilter().accepts( node.getGrade().getTimestamp() );
    }
}
