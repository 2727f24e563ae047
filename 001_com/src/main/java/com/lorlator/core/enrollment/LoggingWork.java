/*
 * Adapts LoggingTask.process to ConnectionWork and passes along the task context's logger.
 */
package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.ConnectionWork;
import com.lorlator.schedule.TaskContext;

import java.sql.Connection;

class LoggingWork implements ConnectionWork<Void> {
  final ContextManager contextManager;
  final TaskContext taskContext;
  final LoggingTask owner;

  LoggingWork(LoggingTask owner, ContextManager contextManager, TaskContext taskContext) {
    this.owner = owner;
    this.contextManager = contextManager;
    this.taskContext = taskContext;
  }

  @Override
  public Void perform(Connection connection) throws Exception {
    // The logger is read from the task context on each perform rather than captured at
    // construction.
    LoggingTask.process(contextManager, connection, taskContext.getLogger());
    return null;
  }
}
