/*
 * Acts as a connection task that updates the user index through the context manager's index
 * service, using the given connection and the held list formatted into one argument by
 * IdFormatter; it returns null.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.db.IdFormatter;

import java.sql.Connection;
import java.util.List;

class UserIndexTask implements CheckedConnectionTask<Void>
{

    UserIndexTask( UserReindexTask cr, ContextManager ae, List list )
    {
        this.owner=cr;
        this.target=ae;
        this.items=list;
    }

    @Override
    public Void perform(Connection con)
    {
        target.getIndexService().updateIndex( IndexType.USER, con, IdFormatter.format(items), true );
        return null;
    }

   final List items;
   final ContextManager target;
   final UserReindexTask owner;}
