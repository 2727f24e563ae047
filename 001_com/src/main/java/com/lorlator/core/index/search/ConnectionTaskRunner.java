/*
 * Runnable that moves every task held for one JDBC connection into the queue's shared task queue,
 * flushes the queue, removes the connection's entry and then blocks until each moved task's
 * primary latch is signalled.
 */
package com.lorlator.core.index.search;

import com.google.common.collect.Lists;
import com.lorlator.util.concurrent.Latch;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class ConnectionTaskRunner implements Runnable
{
	final Connection connection;
	final IndexTaskQueue queue;

	ConnectionTaskRunner(IndexTaskQueue queue, Connection connection)
	{
		this.queue = queue;
		this.connection = connection;
	}

	@Override
	public void run()
	{
		Collection<IndexTask> tasks = IndexTaskQueue.getConnectionTasks(queue).get(connection);
		if (CollectionUtils.isNotEmpty(tasks))
		{
			// Latches are gathered while the tasks are added, so the wait below covers exactly the
			// tasks moved here and nothing queued later.
			List<Latch> taskLatches = Lists.newArrayList();
			for (IndexTask task : tasks)
			{
				IndexTaskQueue.getQueue(queue).add(task);
				taskLatches.add(task.primaryTask());
			}
			IndexTaskQueue.flushPending(queue);
			IndexTaskQueue.getConnectionTaskMap(queue).remove(connection);
			for (Latch taskLatch : taskLatches)
			{
				taskLatch.await();
			}
		}
	}
}
