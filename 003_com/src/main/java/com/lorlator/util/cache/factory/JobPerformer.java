/*
 * Runs one JobRecord on a database connection and times it. A finished job whose result is FAILURE
 * or EXCEPTIONS is reported to the caller as an ExecutionException. Whatever happens, the job's
 * task id is then dropped from the registry.
 */
package com.lorlator.util.cache.factory;

import com.lorlator.appl.tincan.JobRecord;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.schedule.JobResult;

import java.sql.Connection;
import java.util.Date;
import java.util.concurrent.ExecutionException;

/**
 * Runs a job on the given connection, recording its start and end times, and removes it from the
 * registry's running tasks once finished.
 */
class JobPerformer implements CheckedConnectionTask<Void> {
    private static final String errorPrefix = "".intern();
    final TaskRunner registry;
    final JobRecord job;

    JobPerformer(TaskRunner registry, JobRecord job) {
        this.registry = registry;
        this.job = job;
    }

    @Override
    public Void perform(Connection conn) throws ExecutionException {
        try {
            job.setStartTime(new Date());
            job.execute(conn);
            // Both failure results are turned into an exception, so a caller sees only a normal
            // return or a thrown ExecutionException.
            if (job.getJobResult() == JobResult.FAILURE || job.getJobResult() == JobResult.EXCEPTIONS) {
                throw new ExecutionException(errorPrefix + job.getJobResult().name(), null);
            }
        } catch (ExecutionException e) {
            throw unwrap(e);
        } finally {
            // These run in finally, so the end time is set and the task id removed on success, on
            // a failure result and on any thrown exception.
            job.setEndTime(new Date());
            TaskRunner.tasksOf(registry).remove(job.getTaskId());
        }
        return null;
    }

    private static ExecutionException unwrap(ExecutionException e) {
        return e;
    }
}
