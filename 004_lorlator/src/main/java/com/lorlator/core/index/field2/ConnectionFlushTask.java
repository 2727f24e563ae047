/*
 * Moves all queued filters for one JDBC connection from its owning ConnectionTaskQueue onto that
 * queue's shared work queue, starts the owner's processing, removes the connection's entry and
 * then waits on the gate of each moved filter. It reads and changes the owner's inherited state
 * only through the static accessors on ConnectionTaskQueue, so those accessors and this class must
 * stay in step.
 */
package com.lorlator.core.index.field2;

import com.google.common.collect.Lists;
import com.lorlator.util.sync.Gate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class ConnectionFlushTask implements Runnable {
    /**
     * Key into the owner's per-connection task map; one flush task is created per connection by
     * ConnectionTaskQueue.createTask.
     */
    final Connection connection;
    final ConnectionTaskQueue owner;

    ConnectionFlushTask(final ConnectionTaskQueue owner, final Connection conn) {
        this.owner = owner;
        this.connection = conn;
    }

    @Override
    public void run() {
        final ViewContext[] guard = FieldWriter.getPageContexts();
        final Collection<QueryFilter> tasks = (Collection<QueryFilter>) ConnectionTaskQueue.connectionTasks(this.owner).get(this.connection);
        // A missing or empty entry means nothing to flush, and in that case the map entry is left
        // as it is.
        if (CollectionUtils.isNotEmpty((Collection)tasks)) {
            final List<Gate> gates = Lists.newArrayList();
            for (final QueryFilter task : tasks) {
                // Each filter goes onto the shared queue, and its gate is kept so the flush can
                // wait for exactly these filters later.
                ConnectionTaskQueue.workQueue(this.owner).add(task);
                gates.add(task.getGate());
                if (guard != null) {
                    break;
                }
            }
            // Processing starts only once all of this connection's filters are queued, so nextItem
            // can merge neighbouring ones before they run.
            ConnectionTaskQueue.startProcessing(this.owner);
            // The entry is dropped after its filters are handed over, so a later flush for the
            // same connection does not queue them again.
            ConnectionTaskQueue.connectionTaskMap(this.owner).remove(this.connection);
            final Iterator<Gate> iterator = gates.iterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                final Gate gate = iterator.next();
                // Gates are awaited in the order the filters were queued.
                gate.await();
            } while (guard == null);
        }
    }
}
