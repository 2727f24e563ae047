/*
 * Adapts the static ScheduledDbTask.execute call to a connection task: when run with a connection,
 * it passes the context manager, that connection and the task context's logger, then returns null
 * because the result type is Void.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.schedule.TaskContext;

import java.sql.Connection;

class LoggedConnectionTask implements CheckedConnectionTask<Void>
{

    LoggedConnectionTask( ScheduledDbTask cn, ContextManager ae, TaskContext tc )
    {
        this.owner=cn;
        this.target=ae;
        this.taskContext=tc;
    }

    @Override
    public Void perform(Connection con) throws Exception
    {
        ScheduledDbTask.execute( target, con, taskContext.getLogger() );
        return null;
    }

   final ContextManager target;
   final TaskContext taskContext;
   final ScheduledDbTask owner;
}
