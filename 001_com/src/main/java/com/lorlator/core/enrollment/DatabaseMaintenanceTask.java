/*
 * Runs AssignmentDao.update on a pooled connection as a scheduled task.
 */
package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;

import java.sql.Connection;

public class DatabaseMaintenanceTask implements Task {

  @Override
  public void execute(TaskContext taskcontext, TaskProperty taskproperty) throws Exception {
    ContextManager contextManager = taskcontext.contextManager;
    Connection c = contextManager.getConnectionPool().acquire(this);
    // The finally block returns the connection to the pool even when update throws, and the
    // exception still propagates to the caller.
    try {
      new AssignmentDao(c, contextManager).update();
    } finally {
      contextManager.getConnectionPool().release(c);
    }
  }
}
