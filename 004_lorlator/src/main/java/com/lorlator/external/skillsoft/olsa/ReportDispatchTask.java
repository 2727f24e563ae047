/*
 * Starts processing for one queued course record. It reads the course ids linked to that record,
 * then either finishes at once or hands the ids to a ReportTask on the executor. The listener,
 * cancellation flag, notification queue and options are kept here for the later import steps to
 * read.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.dao.skillsoft.ReportDao;

import java.sql.Connection;
import java.util.concurrent.Executor;

class ReportDispatchTask implements ConnectionCallback<Object>
{
  final Executor executor;
  final com.lorlator.util.sync.CancellationFlag cancellation;
  final com.lorlator.appl.enrollment3.NotificationQueue context;
  final com.lorlator.logging.Roster options;
  final ProgressListener listener;
  final int courseId;
  final SyncManager owner;
  
  ReportDispatchTask(SyncManager owner, int courseId, ProgressListener listener, Executor executor, com.lorlator.util.sync.CancellationFlag cancellation, com.lorlator.appl.enrollment3.NotificationQueue context, com.lorlator.logging.Roster options)
  {
    this.owner = owner;this.courseId = courseId;this.listener = listener;this.executor = executor;this.cancellation = cancellation;this.context = context;this.options = options;
  }
  
  @Override
  public final Object perform(Connection connection) {
    ReportDao dao = new ReportDao(connection);
    String[] ids = dao.findCourseIds(this.courseId);
    
    // With no ids there is nothing to import, so the record is deleted right away and progress
    // reports 0 of 0 with no current id.
    if (ids.length == 0) {
      dao.delete(this.courseId);
      this.listener.onProgress(new ProgressEvent(null, 0, 0));
    }
    else
    {
      // Reports the first id as current at position 0, for example (ids[0], 0, 3) for 3 ids.
      this.listener.onProgress(new ProgressEvent(ids[0], 0, ids.length));
      this.executor.execute(new ReportTask(this, connection, ids));
    }
    
    return null;
  }
}
