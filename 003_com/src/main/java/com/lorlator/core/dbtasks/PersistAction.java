/*
 * Wraps one persistence step as a connection task: perform passes the store, entity, given
 * connection, the context's logger and the context manager's current time in milliseconds to
 * DbTaskService.process, then returns null.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.schedule.TaskContext;

import java.sql.Connection;

class PersistAction implements CheckedConnectionTask<Void> {
    final ContextManager entity;
    final TaskContext context;
    final DbTaskService store;

    PersistAction(DbTaskService store, ContextManager entity, TaskContext context) {
        this.store = store;
        this.entity = entity;
        this.context = context;
    }

    @Override
    public Void perform(Connection connection) throws Exception {
        DbTaskService.process(this.store, this.entity, connection, this.context.getLogger(), this.context.getContextManager()
                .getCurrentDate().getTime());
        return null;
    }
}
