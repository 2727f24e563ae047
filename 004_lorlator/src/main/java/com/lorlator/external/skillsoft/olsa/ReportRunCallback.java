package com.lorlator.external.skillsoft.olsa;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.appl.Course;
import com.lorlator.dao.skillsoft.ReportDao;

import java.sql.Connection;

/**
 * Imports each course id of a ReportTask in order and reports progress. Once the list is done, it
 * deletes the queued record unless the run was cancelled.
 */
class ReportRunCallback implements ConnectionCallback<Object>
{
  final ReportTask task;
  
  ReportRunCallback(ReportTask task)
  {
    this.task = task;
  }
  
  @Override
  public final Object perform(Connection connection) {
    ReportDao dao = new ReportDao(this.task.connection);
    
    int guard = ReportItem.getGuard();
    
    // Cancellation is checked before each id; once it is set, the remaining ids are skipped, but
    // the loop still runs to its end.
    for (int idx = 0; idx < this.task.courseIds.length; idx++)
    {
      if (!this.task.dispatch.cancellation.cancelled.get())
      {
        // The dispatch task already reported position 0, so reporting starts at index 1; for
        // example, 3 ids give 1 of 3, then 2 of 3.
        if (idx > 0) {
          this.task.dispatch.listener.onProgress(new ProgressEvent(this.task.courseIds[idx], idx, 
            this.task.courseIds.length));
        }
        
        Course.importCourse(connection, this.task.dispatch.context, 
          this.task.courseIds[idx], SyncManager.getUser(this.task.dispatch.owner), SyncManager.getDomain(this.task.dispatch.owner), SyncManager.getConfig(this.task.dispatch.owner).folderId, this.task.dispatch.options, SyncManager.getConfig(this.task.dispatch.owner).account
          .getId(), SyncManager.getCatalog(this.task.dispatch.owner));
      }
      

      // getGuard returns 38 after ReportItem has loaded, so the loop visits every id; a guard of 0
      // would stop it after the first.
      if (guard == 0) {
        break;
      }
    }
    

    // The delete and the final n of n report happen only without cancellation, so a cancelled run
    // leaves the record in place.
    if (!this.task.dispatch.cancellation.cancelled.get()) {
      dao.delete(this.task.dispatch.courseId);
      this.task.dispatch.listener.onProgress(new ProgressEvent(null, this.task.courseIds.length, this.task.courseIds.length));
    }
    
    return null;
  }
}
