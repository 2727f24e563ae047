/*
 * Runnable that performs the enrollment of one course's ids on the executor thread. It runs a
 * ReportRunConnectionTask through the manager's data access, then always finishes the progress
 * tracker.
 */
package com.lorlator.external.skillsoft.olsa;

import java.sql.Connection;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

/**
 * Runs a report
 */
class ReportRunTask implements Runnable {
  final Connection connection;
  final ReportLoadTask parent;
  final String[] ids;

  ReportRunTask(ReportLoadTask parent, Connection connection, String[] ids) {
    this.parent = parent;
    this.connection = connection;
    this.ids = ids;
  }

  @Override public final void run() {
    try {
      // A null connection is passed as an empty Optional rather than failing here.
      ReportManager.dataAccess(parent.owner)
      .withConnection(new ReportRunConnectionTask(this),
          Optional.ofNullable(connection));
    } catch (ExecutionException e) {
      rethrow(e);
    } finally {
      // The tracker is finished in every case, including when withConnection throws.
      parent.progress.tracker.finish();
    }
  }

  /**
   * Wraps only the cause in an unchecked exception, so the ExecutionException wrapper is dropped
   * from the chain.
   */
  private void rethrow(ExecutionException e) {
    Throwable cause;
    cause = e.getCause();
    RuntimeException r;
    r = new RuntimeException(cause);
    throw r;
  }
}
