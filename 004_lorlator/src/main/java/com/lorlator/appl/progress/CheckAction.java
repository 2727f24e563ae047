/*
 * Runs one validation pass on a connection handed in by the transaction runner: it first sets
 * isolation level 1 when the configuration asks for it, then builds a ValidationRun over the
 * connection and the task's context, runs it, and reports TRUE.
 */
package com.lorlator.appl.progress;

import com.lorlator.appl.progress.validation.ValidationRun;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.util.JdbcUtils;

import java.sql.Connection;

class CheckAction implements ConnectionCallback<Boolean> {
  final PermissionCheckTask task;

  CheckAction(PermissionCheckTask taskArg) {
    task = taskArg;
  }

  @Override
  public Boolean perform(Connection conn) throws Exception {
    try {
      // The configuration is read before the ValidationRun gets the connection, so the isolation
      // level is already in place when the run uses it.
      if (ValueComparator.getContext(task.runner).getConfiguration()
          .useUncommittedReads()) {
        JdbcUtils.setIsolationLevel(conn, 1);
      }
    } catch (Exception e) {
      // unwrap returns its argument unchanged, so the caught exception is rethrown as it was.
      throw unwrap(e);
    }
    ValidationRun validationRun = new ValidationRun(
        ValueComparator.getContext(task.runner), conn,
        task.context);
    validationRun.execute();
    // Failures from execute propagate, so TRUE is returned only when the run completes.
    return Boolean.TRUE;
  }

  private static Exception unwrap(Exception e) {
    return e;
  }

}
