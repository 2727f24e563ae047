/*
 * Connection task that runs PageState.processDay for its owner on the supplied connection, with
 * the context's manager, logger and start of today as a Timestamp, and yields null.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.schedule.TaskContext;

import java.sql.Connection;
import java.sql.Timestamp;

import com.lorlator.db.CheckedConnectionTask;

class TodayStartJob implements CheckedConnectionTask<Void> {
  final PageState owner;
  
  final TaskContext taskContext;
  
  TodayStartJob(PageState pageState, TaskContext contextManager) {
    this.owner = pageState;
    this.taskContext = contextManager;
  }
  
  @Override
  public Void perform(Connection connection) throws Exception {
    PageState.processDay(this.owner, this.taskContext.getContextManager(), connection, new Timestamp(this.taskContext.getStartOfToday()), this.taskContext
        .getLogger());
    return null;
  }
}
