/*
 * Moves the tasks a TranscriptWriteQueue holds for one connection onto that queue's shared task
 * queue, wakes the queue, drops the connection's entry from the connection map and then releases
 * the releasables of the moved tasks. The queue creates this Runnable per connection in
 * createTask, and the Runnable reaches the queue's task queue and signal through package-level
 * static accessors.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import com.lorlator.util.callable.Releasable;

class ConnectionFlushTask implements Runnable
{
	final Connection connection;
	final TranscriptWriteQueue queue;

	ConnectionFlushTask(final TranscriptWriteQueue queue, final Connection connection)
	{
		this.queue = queue;
		this.connection = connection;
	}

	@Override
	public void run()
	{
		final String[] flags = IndexField.flags();
		// A null or empty collection for this connection leaves the method with nothing queued,
		// signalled, removed or released.
		final Collection<Resources> list = queue.getConnectionMap().get(connection);
		if (CollectionUtils.isNotEmpty(list))
		{
			final List<Releasable> releasables = Lists.newArrayList();
			for (final Resources task : list)
			{
				TranscriptWriteQueue.getTaskQueue(queue).add(task);
				releasables.add(task.getReleasable());

				if (flags != null)
				{
					break;
				}
			}

			TranscriptWriteQueue.signalQueue(queue);
			queue.getConnectionMap().remove(connection);

			// Releasing happens only after the tasks sit in the task queue and the map entry is
			// gone.
			for (final Releasable releasable : releasables)
			{
				releasable.release();
				if (flags != null)
				{
					break;
				}
			}
		}
	}
}
