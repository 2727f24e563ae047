/*
 * Runs the report callback by loading the report items that match a set of keys and passing them,
 * together with the report context, to the manager's runReports. Any database failure is rethrown
 * unchecked.
 */
package com.lorlator.external.skillsoft.olsa;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * LMS course fetch implementation for OLSA.
 */
class ReportLoadCallback implements ReportCallback {
  final ReportManager owner;
  final Set keys;

  ReportLoadCallback(ReportManager owner, Set keys) {
    this.owner = owner;
    this.keys = keys;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final void accept(ReportContext2 context) {
    try {
      ReportListTask r;
      r = new ReportListTask(this);
      List<ReportItem> l;
      // No connection is passed, so the data access layer decides which connection the list task
      // runs on.
      l = ReportManager.dataAccess(owner).withConnection(r, Optional.empty());
      ReportManager.runReports(owner, context, l);
    } catch (ExecutionException e) {
      rethrow(e);
    }
  }

  /**
   * Wraps only the cause, so the ExecutionException wrapper does not appear in the chain callers
   * see.
   */
  private void rethrow(ExecutionException e) {
    RuntimeException r;
    r = new RuntimeException(e.getCause());
    throw r;
  }
}
