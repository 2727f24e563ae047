package com.lorlator.appl.tincan;

import com.lorlator.schedule.JobResult;
import com.lorlator.util.cache.factory.Clock;
import com.lorlator.util.tracking.JobType;

import java.sql.Connection;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

/**
 * A job run by the task runner, on a connection of its own data source where it has one, with
 * the result it ended with.
 */
public abstract class JobRecord extends Clock {

   private final DataSource dataSource;
   /**
    * UNKNOWN until a subclass calls setJobResult; a job that never sets it reports UNKNOWN.
    */
   private JobResult jobResult = JobResult.UNKNOWN;

   protected JobRecord(String requestorUserId, JobType type, String description, DataSource dataSource) {
      super(requestorUserId, type, description);
      this.dataSource = dataSource;
   }

   /**
    * Declared again as abstract, so every concrete job must give its own body; it gets the
    * connection to run on.
    */
   @Override
   public abstract void execute(Connection connection) throws ExecutionException;

   /** The data source the job runs on; null for the application's own pool. */
   public DataSource getDataSource() {
      return dataSource;
   }

   public JobResult getJobResult() {
      return jobResult;
   }

   protected void setJobResult(JobResult jobResult) {
      this.jobResult = jobResult;
   }
}
