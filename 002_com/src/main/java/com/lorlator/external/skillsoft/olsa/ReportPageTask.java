/*
 * Imports the course IDs of one batch inside a database task. It uses the listener, cancellation
 * token and settings held by the owning PageLoadTask. Each course goes through Course.importCourse
 * with the manager's catalog, domain, target folder, owner and import options. If the run is not
 * cancelled after the loop, the stored report is deleted and a final progress event marks the
 * batch done.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.db.CheckedTask;
import com.lorlator.appl.Course;
import com.lorlator.dao.skillsoft.OlsaReportDao;

import java.sql.Connection;

class ReportPageTask implements CheckedTask<Object> {
    final CourseBatchRunnable task;

    ReportPageTask(CourseBatchRunnable task2) {
        this.task = task2;
    }

    @Override
    public final Object perform(Connection c) {
        final String sessionToken = ReportEntry.getSessionToken();
        // The DAO uses the connection captured by PageLoadTask, while courses are imported on the
        // connection given to this task.
        OlsaReportDao report = new OlsaReportDao(this.task.connection);

        // Progress is sent only for index 1 onward, because PageLoadTask already sent the event
        // for index 0. A cancelled run skips the import of each remaining course.
        for (int m = 0; m < this.task.courseIds.length; m++) {
            // Courses are skipped once the run has been cancelled
            if (!this.task.pageLoadTask.cancellation.cancelled.get()) {
                // Notify progress listener of the currently processing course
                if (m > 0)
                    this.task.pageLoadTask.progressListener.onProgress(
                            new CourseProgress(this.task.courseIds[m], m, this.task.courseIds.length));

                // Process the course
                Course.importCourse(c, this.task.pageLoadTask.appContext, this.task.courseIds[m],
                        OlsaImportManager.getCourseCatalog(this.task.pageLoadTask.manager),
                        OlsaImportManager.getCourseDomain(this.task.pageLoadTask.manager),
                        OlsaImportManager.getSettings(this.task.pageLoadTask.manager).folder, this.task.pageLoadTask.settings,
                        OlsaImportManager.getSettings(this.task.pageLoadTask.manager).owner.getUserId(),
                        OlsaImportManager.getImportOptions(this.task.pageLoadTask.manager));
            }

            if (sessionToken != null)
                break;
        }

        // If the processing was not cancelled, remove the report and report completion
        if (!this.task.pageLoadTask.cancellation.cancelled.get()) {
            report.deleteReport(this.task.pageLoadTask.batchSize);
            // The completed count equals the total and no course ID is given. For example, a batch
            // of three IDs ends with the event (null, 3, 3).
            this.task.pageLoadTask.progressListener.onProgress(
                    new CourseProgress(null, this.task.courseIds.length, this.task.courseIds.length));
        }

        return null;
    }
}
