/*
 * Queues QueryFilter work for JDBC connections on top of the inherited TaskQueue state: the work
 * queue, the tasksByConnection map and processQueue. Work comes in two ways. Filters given to
 * enqueue wait in a pending list until flushAll runs them directly on a given connection, with
 * every BatchTask among them merged into one. Entries in tasksByConnection are moved onto the
 * shared work queue by a ConnectionFlushTask, where nextItem combines consecutive filters through
 * withFilter and process runs each result and waits on its gate.
 */
package com.lorlator.core.index.field2;

import com.lorlator.core.ContextManager;
import com.lorlator.core.TaskQueue;
import com.lorlator.core.maintenance.Applicable;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class ConnectionTaskQueue extends TaskQueue<QueryFilter> {
   /**
    * Synchronized so single add and remove calls are atomic; flushAll works on a copy and removes
    * only the copied items, so filters enqueued during a flush stay pending for the next one.
    */
   protected final List<QueryFilter> pending = Collections.synchronizedList(new ArrayList());

   public ConnectionTaskQueue(ContextManager context) {
      super(context);
   }

   @Override
   protected QueryFilter nextItem() {
      ViewContext[] guard = FieldWriter.getPageContexts();
      QueryFilter activeTask = (QueryFilter)this.queue.poll();

      do {
         QueryFilter nextTask = (QueryFilter)this.queue.peek();
         if (activeTask == null || nextTask == null && guard == null) {
            return activeTask;
         }

         QueryFilter combinedTask = activeTask.withFilter(nextTask);
         if (activeTask == combinedTask && guard == null) {
            return activeTask;
         }

         // The peeked filter is removed only after it has been merged, so a filter that cannot be
         // merged stays at the head for the next call.
         this.queue.poll();
         activeTask = combinedTask;
      } while (guard == null);

      return activeTask;
   }

   @Override
   protected Runnable createTask(Connection connection) {
      return new ConnectionFlushTask(this, connection);
   }

   @Override
   protected void process(QueryFilter task) {
      this.execute(task);
      task.getGate().await();
   }

   public void enqueue(QueryFilter task) {
      this.pending.add(task);
   }

   public void flushAll(Connection connection) {
      List pendingTasks = new ArrayList(this.pending);
      // partitioningBy always fills both the true and the false key, even with empty lists, so
      // neither get call below returns null.
      Map partitions = (Map)pendingTasks.stream().collect(Collectors.partitioningBy(ConnectionTaskQueue::isBatch));
      List batches = (List)partitions.get(true);
      if (!batches.isEmpty()) {
         // A fresh, empty BatchTask takes in every batch filter through merge, so all of them run
         // as one executeOn call, and this happens before any non-batch filter.
         BatchTask batch = new BatchTask(Collections.emptySet());
         batches.forEach((Consumer<QueryFilter>) task -> addToBatch(batch, task));
         this.processOne(batch, connection);
      }

      ((List)partitions.get(false)).forEach((Consumer<QueryFilter>) item -> this.processTask(connection, item));
      // Only the snapshot's items are removed, so filters added while the flush runs are kept.
      this.pending.removeAll(pendingTasks);
   }

   @Override
   public boolean hasPending(Connection connection) {
      // The pending list is not tied to any connection, so any pending filter makes this true for
      // every connection.
      return super.hasPending(connection) || !Validate.isEmpty(this.pending);
   }

   private void processOne(QueryFilter task, Connection connection) {
      try {
         this.executeOn((Applicable)task, connection);
      } catch (Exception e) {
         // Only the message is logged and the exception is swallowed, so one failing filter does
         // not stop the rest of flushAll.
         LoggerFactory.getLogger().info(e.getMessage());
      }

   }

   protected Map<Connection, List<QueryFilter>> getTasksByConnection() {
      return this.tasksByConnection;
   }

   private void processTask(Connection connection, QueryFilter task) {
      this.processOne(task, connection);
   }

   private static void addToBatch(BatchTask batch, QueryFilter task) {
      // The cast holds because this is only called on the partition that isBatch selected.
      batch.merge((BatchTask)task);
   }

   private static boolean isBatch(QueryFilter task) {
      return task instanceof BatchTask;
   }

   // Access to the inherited queue state for ConnectionFlushTask.
   static Map connectionTasks(ConnectionTaskQueue taskQueue) {
      // connectionTasks and connectionTaskMap return the same map.
      return taskQueue.tasksByConnection;
   }

   static ConcurrentLinkedQueue workQueue(ConnectionTaskQueue taskQueue) {
      return taskQueue.queue;
   }

   static void startProcessing(ConnectionTaskQueue taskQueue) {
      taskQueue.processQueue();
   }

   static Map connectionTaskMap(ConnectionTaskQueue taskQueue) {
      return taskQueue.tasksByConnection;
   }
}
