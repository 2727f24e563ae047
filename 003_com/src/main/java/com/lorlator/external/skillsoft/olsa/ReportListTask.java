/*
 * Database task that loads the report items matching the keys held by its parent callback.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.dao.enrollment.EnrollmentQueries;

import java.sql.Connection;
import java.util.List;

/**
 * Lists report items for a given set of keys.
 */
class ReportListTask implements CheckedConnectionTask<List<ReportItem>> {
  final ReportLoadCallback parent;

  ReportListTask(ReportLoadCallback parent) {
    this.parent = parent;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final List<ReportItem> perform(Connection connection)
      throws Exception {
    EnrollmentQueries q = new EnrollmentQueries(connection);
    List<ReportItem> l;
    // Only the single source kind in this array is requested, so items of any other kind are not
    // returned even when their keys match.
    SourceKind[] k = new SourceKind[] { SourceKind.Skillsoft };
    l = q.findItems(parent.keys, k);
    return l;
  }
}
