/*
 * Enrolls each id handed over by ReportLoadTask, reporting progress before each one, and then
 * deletes the course's stored entry. The enrollment inputs come from the parent task and from the
 * manager's scope, auth, load task and flags.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.Enrollment;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.dao.enrollment.EnrollmentQueries;

import java.sql.Connection;

/**
 * Enrolls each id of the run and reports progress.
 */
class ReportRunConnectionTask implements CheckedConnectionTask<Object> {
  final ReportRunTask runTask;
  
  ReportRunConnectionTask(ReportRunTask runTask) {
    this.runTask = runTask;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override public final Object perform(Connection connection) {
    String token = ReportItem.getSessionToken();
    EnrollmentQueries queries;
    // The queries run on the run task's stored connection, while enroll below uses the connection
    // passed to perform.
    queries = new EnrollmentQueries(runTask.connection);
    int i = 0;
    while (i < runTask.ids.length) {
      // Cancellation is checked for each id. Once it is set, the remaining ids get neither
      // progress nor enrollment, although the loop still advances.
      if (!runTask.parent.progress.cancelled.get()) {
        // Index 0 is skipped because ReportLoadTask already reported the first id.
        if (i > 0) {
          runTask.parent.consumer.accept(new ReportProgress(runTask.ids[i], i,
              runTask.ids.length));
        }
        Enrollment.enroll(connection, runTask.parent.context,
            runTask.ids[i],
            ReportManager.scopeOf(runTask.parent.owner),
            ReportManager.authOf(runTask.parent.owner),
            ReportManager.loadTask(runTask.parent.owner).session,
            runTask.parent.session,
            ReportManager.loadTask(runTask.parent.owner).context.getOptions(),
            ReportManager.flagsOf(runTask.parent.owner));
      }
      i += 1;
      // Once the session token is null, only the first id is handled.
      if (token == null) {
        break;
      }
    }
    // Only a run that was not cancelled deletes the stored entry and reports completion as
    // ids.length of ids.length; for example, three ids give 3 of 3 with no current id.
    if (!runTask.parent.progress.cancelled.get()) {
      queries.delete(runTask.parent.courseId);
      ReportProgress p;
      p = new ReportProgress(null, runTask.ids.length, runTask.ids.length);
      runTask.parent.consumer.accept(p);
    }
    return null;
  }
}
