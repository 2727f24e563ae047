/*
 * Database task that counts the stored enrollment entries matching a set of report settings, on a
 * connection handed in by whoever runs the task.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.dao.enrollment.EnrollmentQueries;

import java.sql.Connection;

/**
 * Counts the stored entries for report settings.
 */
class ReportCountTask implements CheckedConnectionTask<Integer> {
  final ReportManager owner;
  final ReportSettings settings;

  ReportCountTask(ReportManager owner, ReportSettings settings) {
    this.owner = owner;
    this.settings = settings;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final Integer perform(Connection connection) {
    EnrollmentQueries queries;
    queries = new EnrollmentQueries(connection);
    // The count comes directly from EnrollmentQueries for the settings given at construction and
    // is returned unchanged.
    Integer result = queries.count(settings);
    return result;
  }
}
