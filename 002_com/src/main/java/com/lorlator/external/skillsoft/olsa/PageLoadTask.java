/*
 * Loads the pending course IDs for one batch from the OLSA report tables and hands them to a
 * worker. The database task reads the IDs, sends a first progress event, then submits a
 * CourseBatchRunnable to the executor. That runnable carries this task's listener, cancellation
 * token, import settings and connection on to the per-course import. When the DAO returns no IDs,
 * the report is deleted and an empty progress event is sent.
 */
package com.lorlator.external.skillsoft.olsa;

import com.lorlator.appl.reminder.ReminderService;
import com.lorlator.audit.AuditLogger;
import com.lorlator.db.CheckedTask;
import com.lorlator.dao.skillsoft.OlsaReportDao;
import com.lorlator.util.concurrent.CancellationToken;

import java.sql.Connection;
import java.util.concurrent.Executor;

class PageLoadTask implements CheckedTask<Object> {
    final int batchSize;
    final CourseProgressListener progressListener;
    final Executor executor;
    final CancellationToken cancellation;
    final ReminderService appContext;
    final AuditLogger settings;
    final OlsaImportManager manager;

    PageLoadTask(OlsaImportManager report2, int batchSize2, CourseProgressListener progressListener2, Executor executor2,
            CancellationToken cancellation2, ReminderService appContext2, AuditLogger settings2) {
        this.manager = report2;
        this.batchSize = batchSize2;
        this.progressListener = progressListener2;
        this.executor = executor2;
        this.cancellation = cancellation2;
        this.appContext = appContext2;
        this.settings = settings2;
    }

    @Override
    public final Object perform(Connection c) {
        final String sessionToken = ReportEntry.getSessionToken();
        // The same connection is later handed to the worker, so ReportPageTask can build its own
        // DAO on it.
        OlsaReportDao dao = new OlsaReportDao(c);

        // Course IDs still waiting to be processed
        final String[] courseIds = dao.findCourseIds(this.batchSize);
        // An empty array from the DAO means there are no course IDs left to import for this batch.
        if (courseIds.length == 0) {
            // Nothing left: remove the report and report an empty run
            dao.deleteReport(this.batchSize);
            progressListener.onProgress(new CourseProgress(null, 0, 0));
            if (sessionToken == null) {
                return null;
            }
        }

        // Report the number of courses in this batch
        progressListener.onProgress(new CourseProgress(courseIds[0], 0, courseIds.length));

        // Hand the batch over to a worker thread
        this.executor.execute(new CourseBatchRunnable(this, c, courseIds));

        // The method returns before any course is imported, because the batch runs on the
        // executor. By then the first course's progress event, index 0 of the batch length, has
        // already been sent.
        return null;
    }
}
