/*
 * Adapts StartOfDayTask.runForDay to ConnectionWork, passing its owner, the context manager, the
 * connection, the start of today as a Timestamp, and the task context's logger.
 */
package com.lorlator.core.enrollment;

import com.lorlator.hierarchy.ConnectionWork;
import com.lorlator.schedule.TaskContext;

import java.sql.Connection;
import java.sql.Timestamp;

class StartOfDayWork implements ConnectionWork<Void> {
  final TaskContext taskContext;
  final StartOfDayTask owner;

  StartOfDayWork(StartOfDayTask owner, TaskContext taskContext) {
    this.owner = owner;
    this.taskContext = taskContext;
  }

  @Override
  public Void perform(Connection connection) throws Exception {
    // getStartOfToday is read on each perform, so the day boundary is fixed when the work runs,
    // not when it is built.
    StartOfDayTask.runForDay(owner, taskContext.getContextManager(), connection, new Timestamp(taskContext
                    .getStartOfToday()),
            taskContext.getLogger());
    return null;
  }
}
