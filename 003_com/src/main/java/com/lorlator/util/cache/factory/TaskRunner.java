/*
 * Process-wide runner for JobRecord tasks, with one shared instance built lazily by getInstance.
 * submit stamps each job's start time, records the job by task id in a concurrent map, and queues
 * it on a single-thread executor. There runTask runs the job through the application's DbAccess.
 * getTasks exposes the map's values read-only, and shutdown stops the executor and clears the
 * shared instance.
 */
package com.lorlator.util.cache.factory;

import com.google.common.collect.Maps;
import com.lorlator.appl.tincan.JobRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.db.DbAccess;
import com.lorlator.schedule.LogData;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted jobs one at a time on a single background thread.
 */
public class TaskRunner extends TaskManager2<JobRecord> {
   private final ContextManager app;
   private final ExecutorService executor;
   private final Map<String, Clock> tasks;
   /**
    * Volatile so the double-checked read in getInstance sees a fully built runner.
    */
   private static volatile TaskRunner instance = null;

   private TaskRunner(ContextManager app) {
      this.tasks = Maps.newConcurrentMap();
      this.app = app;
      this.executor = Executors.newSingleThreadExecutor();
   }

   @Override
   public void submit(Connection db, List<? extends JobRecord> tasks) {
      final DbAccess dba =  app.getDatabase();
      for(JobRecord job : tasks) {
         job.setStartTime(new Date());
         // The job is registered before it is queued, so getTasks lists it even while it waits
         // behind earlier jobs.
         this.tasks.put(job.getTaskId(), job);
         JobPerformer task = new JobPerformer(this, job);
         this.executor.submit(() -> runTask(job, dba, task));
      }
   }

   @Override
   public Collection<TaskInfo> getTasks() {
      return Collections.unmodifiableCollection(this.tasks.values());
   }

   @Override
   public Pair<Integer, List<LogData>> fetchLogs(Connection db, LogQuery params) {
      return Pair.of(0, Collections.emptyList());
   }

   /**
    * Only the first call's app is used; later calls return the same runner whatever app they pass,
    * until shutdown resets it.
    */
   public static TaskRunner getInstance(ContextManager app) {
      TaskRunner temp = instance;
      if(temp == null) {
         synchronized (TaskRunner.class) {
            temp = instance;
            if(temp == null) {
               instance = temp = new TaskRunner(app);
            }
         }
      }
      return temp;
   }

   @Override
   public void shutdown() {
      // shutdownNow interrupts the running job and drops queued ones; the job map is left as is,
      // and the next getInstance builds a fresh runner.
      this.executor.shutdownNow();
      TaskRunner.instance = null;
   }

   private static Void runTask(JobRecord job, DbAccess dba, CheckedConnectionTask task) throws Exception  {
      // A non-null job data source selects runWithDataSource; otherwise the task goes through
      // dba.run, each with an empty Optional.
      if (Objects.nonNull(job.getDataSource())) {
         return (Void) dba.runWithDataSource(task, Optional.empty(), job.getDataSource());
      } else {
         return (Void) dba.run(task, Optional.empty());
      }
   }

   /**
    * Hands package code the live mutable map, not the read-only view that getTasks returns.
    */
   static Map tasksOf(TaskRunner runner) {
      return runner.tasks;
   }
}
