/*
 * Queues transcript index tasks and writes them to a database connection along two paths. enqueue
 * adds tasks to a pending list that flush writes directly. The inherited task queue is drained
 * through nextTask, which merges consecutive tasks, and completeTask, which processes a task and
 * releases its resources. flush folds every pending BatchIndexTask into one batch and writes the
 * other tasks one by one, logging failures instead of throwing. ConnectionFlushTask, made per
 * connection, moves the tasks in the inherited connection map into the task queue through the
 * static accessors.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.core.AbstractTaskQueue;
import com.lorlator.core.ContextManager;
import com.lorlator.core.dbtasks.Applicable;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

public class TranscriptWriteQueue extends AbstractTaskQueue<Resources>
{
	/**
	 * Synchronized so enqueue can add from other threads while flush copies it. flush removes only
	 * the tasks it copied, so entries added during a flush wait for the next one.
	 */
	protected final List<Resources> pending = Collections.synchronizedList(new ArrayList<Resources>());

	public TranscriptWriteQueue(final ContextManager context)
	{
		super(context);
	}

	/**
	 * When flags is null, this polls one task and keeps polling while the next queued task merges
	 * into a new object. It stops at an empty queue or when mergeWith returns the same entry.
	 * Example: with A, B, C queued, where A and B merge into AB and AB does not merge with C, it
	 * returns AB and leaves C queued.
	 */
	@Override
	protected Resources nextTask()
	{
		final String[] flags = IndexField.flags();
		Resources entry = taskQueue.poll();

		// merges the following queued tasks into the polled one while they combine
		do
		{
			final Resources next = taskQueue.peek();

			if (entry == null || next == null && flags == null)
			{
				return entry;
			}

			final Resources merged = entry.mergeWith(next);

			if (entry == merged && flags == null)
			{
				return entry;
			}

			taskQueue.poll();
			entry = merged;
		} while (flags == null);

		return entry;
	}

	@Override
	protected Runnable createTask(final Connection connection)
	{
		return new ConnectionFlushTask(this, connection);
	}

	@Override
	protected void completeTask(final Resources item)
	{
		process(item);
		// Resources are released only after processing returns.
		item.getReleasable().release();
	}

	public void enqueue(final Resources entry)
	{
		pending.add(entry);
	}

	/**
	 * Works on a snapshot of the pending list. Example: with pending [b1, t1, b2], where b1 and b2
	 * are batch tasks, it writes one new batch holding b1 and b2, then t1, and then removes all
	 * three.
	 */
	public void flush(final Connection conn)
	{
		final List<Resources> tasks = new ArrayList<Resources>(pending);
		final Map<Boolean, List<Resources>> factoryMap =
				tasks.stream().collect(Collectors.partitioningBy(TranscriptWriteQueue::isBatch));
		final List<Resources> batchList = factoryMap.get(true);

		if (!batchList.isEmpty())
		{
			// The combined batch starts from an empty set, and each pending batch is added to it
			// through addBatch.
			final BatchIndexTask batch = new BatchIndexTask(Collections.emptySet());
			batchList.forEach(task -> addToBatch(batch, task));
			writeEntry(batch, conn);
		}

		factoryMap.get(false).forEach(task -> writeEntry(conn, task));
		pending.removeAll(tasks);
	}

	@Override
	public boolean hasPending(final Connection connection)
	{
		// The pending list is not kept per connection, so any non-empty pending list counts as
		// pending work for every connection.
		return super.hasPending(connection) || !Validate.isEmpty(pending);
	}

	/**
	 * Failures are logged at info level with the exception message and not rethrown, so one failed
	 * task does not stop flush from writing the rest.
	 */
	private void writeEntry(final Resources task, final Connection connection)
	{
		try
		{
			// A task that does not implement Applicable makes the cast throw, and that exception
			// is logged like any write failure.
			execute((Applicable) task, connection);
		} catch (final Exception e) {
			BaseLogger.getDefaultLogger().info(e.getMessage());
		}
	}

	protected Map<Connection, List<Resources>> getConnectionMap()
	{
		return connectionTasks;
	}

	private void writeEntry(final Connection conn, final Resources task)
	{
		// convenience method
		writeEntry(task, conn);
	}

	private static void addToBatch(final BatchIndexTask task, final Resources source)
	{
		task.addBatch((BatchIndexTask) source);
	}

	private static boolean isBatch(final Resources task)
	{
		return task instanceof BatchIndexTask;
	}

	/**
	 * Gives ConnectionFlushTask package-level access to the inherited task queue; signalQueue does
	 * the same for signal.
	 */
	static ConcurrentLinkedQueue<Resources> getTaskQueue(final TranscriptWriteQueue queue)
	{
		return queue.taskQueue;
	}

	static void signalQueue(final TranscriptWriteQueue queue)
	{
		queue.signal();
	}
}
