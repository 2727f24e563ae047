/*
 * Starts enrollment for one course. It looks up the ids stored for the course, reports initial
 * progress to the consumer and hands the ids to a ReportRunTask on the executor. The fields it
 * holds (context, progress handle, consumer and data access) are read later by the run task and
 * its connection task through their parent reference.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.appl.filter.FilterContext;
import com.lorlator.dao.enrollment.EnrollmentQueries;
import com.lorlator.persistence.DataAccess;
import com.lorlator.util.callable.JdbcExecutor;

import java.sql.Connection;
import java.util.concurrent.Executor;

/**
 * Loads a report entry.
 */
class ReportLoadTask implements CheckedConnectionTask<Object> {
  final ReportManager owner;
  final DataAccess session;
  final FilterContext context;
  final int courseId;
  final Executor executor;
  final JdbcExecutor progress;
  final ReportConsumer consumer;

  ReportLoadTask(ReportManager owner, int courseId,
      ReportConsumer consumer, Executor executor,
      JdbcExecutor progress, FilterContext context, DataAccess session) {
    this.owner = owner;
    this.courseId = courseId;
    this.consumer = consumer;
    this.executor = executor;
    this.progress = progress;
    this.context = context;
    this.session = session;
  }

  /**
   * {@inheritDoc}
   */
  @Override public final Object perform(Connection connection) {
    EnrollmentQueries queries;
    queries = new EnrollmentQueries(connection);
    String token;
    token = ReportItem.getSessionToken();
    final String[] ids;
    ids = queries.findIds(courseId);
    // When no ids are stored, the course's entry is deleted and progress of 0 of 0 with no current
    // id is reported. While the session token is non-null, the task ends at that point.
    if (ids.length == 0) {
      queries.delete(courseId);
      consumer.accept(new ReportProgress(null, 0, 0));
      if (token != null) {
        return null;
      }
    }
    // Reports the first id at position 0 of the total before any enrollment starts.
    // ReportRunConnectionTask reports each later id itself.
    consumer.accept(new ReportProgress(ids[0], 0,
        ids.length));
    Runnable r;
    // Enrollment continues on the executor, so perform returns at once. The same connection is
    // passed on to the run task.
    r = new ReportRunTask(this, connection, ids);
    executor.execute(r);
    return null;
  }
}
