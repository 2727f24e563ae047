package com.lorlator.util.cache.key;

import com.lorlator.dao.scope.ScopeMessages;
import com.lorlator.db.CheckedConnectionTask;

import java.sql.Connection;

/**
 * Database task run when a {@link SqlJob} finishes: applies the job's work if it
 * completed and sends the result for the job's scope.
 */
class CompletionAction implements CheckedConnectionTask<Boolean> {

  final SqlJob job;

  CompletionAction(SqlJob sqlJob) {
    this.job = sqlJob;
  }

  @Override
  public Boolean perform(Connection connection) throws Exception {
    // The job's work is applied only on COMPLETED status; the scope message is still sent for any
    // other status.
    if (job.getStatus() == JobStatus.COMPLETED) {
      job.runOnConnection(connection);
    }
    // The result of send becomes this task's result.
    Scope scope = Scope.of(job.context.getUser(), job);
    return ScopeMessages.send(connection, job.context.getUser(), scope);
  }

}
