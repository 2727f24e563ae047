/*
 * Abstract manager over Clock subtypes; subclasses supply shutdown, task listing, log paging and
 * batch submit over a JDBC connection.
 */
package com.lorlator.util.cache.factory;

import com.lorlator.schedule.LogData;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class TaskManager2<T extends Clock> {

   public abstract void shutdown();

   public abstract Collection<TaskInfo> getTasks();

   public abstract Pair<Integer, List<LogData>> fetchLogs(Connection db, LogQuery params) ;

   public abstract void submit(Connection db, List<? extends T> tasks) ;

   /**
    * Wraps the task in an immutable one-element list and delegates to the batch form.
    */
   public void submit(Connection db, T task) {
      this.submit(db, Collections.singletonList(task));
   }
}
