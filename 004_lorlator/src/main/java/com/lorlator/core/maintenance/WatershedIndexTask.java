/*
 * Scheduled task that borrows a pooled connection and runs a WatershedIndexer over it.
 */
package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.schedule.Task;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.watershed.api.WatershedIndexer;

import java.sql.Connection;

public class WatershedIndexTask implements Task {
	@Override
	public void execute(TaskContext taskContext, TaskProperty taskProperty) throws Exception {
		// Reads the context manager through the task context's field directly.
		ContextManager context = taskContext.contextManager;
		Connection conn = context.getConnectionPool().acquire(this);
		try {
			WatershedIndexer watershed = new WatershedIndexer(conn);
			watershed.run();
		} finally {
			// Releasing in finally returns the connection to the pool even when the indexer
			// throws.
			context.getConnectionPool().release(conn);
		}
	}
}
