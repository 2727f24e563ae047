/*
 * Task queue for index work that adds a per-call pending list on top of TaskQueue's shared queue
 * and per-connection map. enqueue only records a task; flushConnection later turns pending tasks
 * into per-connection work, merging all BatchTask instances into one batch. When the runner from
 * createRunner runs, it moves a connection's tasks into the shared queue and flushes. nextTask
 * then takes tasks off that queue, and package-level static accessors give ConnectionTaskRunner
 * access to the inherited state.
 */
package com.lorlator.core.index.search;

import com.lorlator.core.ContextManager;
import com.lorlator.core.TaskQueue;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class IndexTaskQueue extends TaskQueue<IndexTask>
{
	/**
	 * Synchronized because enqueue and flushConnection may run on different threads;
	 * flushConnection works on a snapshot of it.
	 */
	protected final List<IndexTask> pendingTasks = Collections.synchronizedList(new ArrayList<>());

	public IndexTaskQueue(ContextManager contextManager)
	{
		super(contextManager);
	}

	@Override
	protected IndexTask nextTask()
	{
		IndexTask task = taskQueue.poll();
		IndexTask pendingTask;
		// Keeps folding the next queued task into the current one while andThen returns a
		// different object; an identical result means no merge, and the peeked task stays queued
		// for the next call.
		while (task != null && (pendingTask = taskQueue.peek()) != null)
		{
			IndexTask combinedTask = task.andThen(pendingTask);
			if (task != combinedTask)
			{
				taskQueue.poll();
				task = combinedTask;
			}
			else
			{
				return task;
			}
		}
		return task;
	}

	@Override
	protected Runnable createRunner(Connection clientConnection)
	{
		return new ConnectionTaskRunner(this, clientConnection);
	}

	@Override
	protected void submitAndWait(IndexTask task)
	{
		// Blocks the caller until the task's first latch is signalled by IndexTask.execute.
		submit(task);
		task.primaryTask().await();
	}

	public void enqueue(IndexTask indexTask)
	{
		pendingTasks.add(indexTask);
	}

	public void flushConnection(Connection connection)
	{
		List<IndexTask> flushTasks = new ArrayList<>(pendingTasks);
		// Splits the snapshot by instanceof BatchTask; for example, pending [B1, X, B2] gives one
		// merged batch of B1 and B2, added first, then X on its own.
		Map<Boolean, List<IndexTask>> partitioned = flushTasks.stream().collect(Collectors.<IndexTask> partitioningBy(task -> isBatchable(task)));
		List<IndexTask> batchTasks = partitioned.get(true);
		if (!batchTasks.isEmpty())
		{
			BatchTask batch = new BatchTask(Collections.emptySet());
			batchTasks.forEach(task -> addToBatch(batch, task));
			runOnConnection(batch, connection);
		}
		partitioned.get(false).forEach(task -> runTaskOnConnection(connection, task));
		// Removes only the snapshot, so tasks enqueued while this flush was running stay pending
		// for the next call.
		pendingTasks.removeAll(flushTasks);
	}

	@Override
	public boolean hasPendingTasks(Connection task)
	{
		// pendingTasks is not keyed by connection, so any enqueued task makes this true for every
		// connection.
		return super.hasPendingTasks(task) || !Validate.isEmpty(pendingTasks);
	}

	private void runOnConnection(IndexTask task, Connection connection)
	{
		try
		{
			addForConnection(task, connection);
		}
		catch (Exception ex)
		{
			// Failures are logged with the message only and not rethrown, so the remaining tasks
			// of the flush still get added.
			AbstractLogger.getLogger().info(ex.getMessage());
		}
	}

	protected Map<Connection, List<IndexTask>> getTasksByConnection()
	{
		return tasksByConnection;
	}

	private void runTaskOnConnection(Connection connection, IndexTask task)
	{
		runOnConnection(task, connection);
	}

	private static void addToBatch(BatchTask batch, IndexTask task)
	{
		batch.merge((BatchTask) task);
	}

	private static boolean isBatchable(IndexTask indexTask)
	{
		return indexTask instanceof BatchTask;
	}

	static Map<Connection, List<IndexTask>> getConnectionTasks(IndexTaskQueue indexTaskQueue)
	{
		return indexTaskQueue.tasksByConnection;
	}

	static ConcurrentLinkedQueue<IndexTask> getQueue(IndexTaskQueue indexTaskQueue)
	{
		return indexTaskQueue.taskQueue;
	}

	static void flushPending(IndexTaskQueue indexTaskQueue)
	{
		indexTaskQueue.flush();
	}

	static Map getConnectionTaskMap(IndexTaskQueue indexTaskQueue)
	{
		return indexTaskQueue.tasksByConnection;
	}
}
