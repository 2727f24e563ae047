/*
 * Database task that removes all stored enrollment entries for one report id, using the connection
 * it is given.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.dao.enrollment.EnrollmentQueries;

import java.sql.Connection;

/**
 * Deletes the stored entries for an id.
 */
class ReportDeleteTask implements CheckedConnectionTask<Object> {
  final ReportManager owner;
  final int reportId;

  ReportDeleteTask(ReportManager owner, int reportId) {
    this.owner = owner;
    this.reportId = reportId;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final Object perform(Connection connection) throws Exception {
    EnrollmentQueries q = new EnrollmentQueries(connection);
    q.delete(reportId);
    // There is no result to return, so the task returns null to satisfy CheckedConnectionTask.
    return null;
  }
}
