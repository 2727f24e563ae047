/*
 * Scheduled task that borrows a pooled connection, runs AccessDao cleanUp on it and releases the
 * connection in finally, so a failing cleanup still propagates without keeping the connection
 * checked out.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.AccessDao;

public class PermissionCleanupTask implements Task {
  @Override
  public void execute(TaskContext context, TaskProperty property) throws Exception {
    ContextManager contextManager = context.contextManager;
    Connection connection = contextManager.getConnectionPool().acquire(this);
    try {
      AccessDao accessDao = new AccessDao(connection, contextManager);
      accessDao.cleanUp();
    } finally {
      contextManager.getConnectionPool().release(connection);
    } 
  }
}
