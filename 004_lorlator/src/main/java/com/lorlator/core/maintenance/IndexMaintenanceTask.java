/*
 * Connection callback that runs DataIntegrityChecker.runChecks with the stored context manager,
 * the connection it is handed and the task context's logger.
 */
package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.graph.ConnectionCallback;
import com.lorlator.schedule.TaskContext;

import java.sql.Connection;

class IndexMaintenanceTask implements ConnectionCallback<Void>{

	final ContextManager contextManager;
	final TaskContext taskContext;
	final DataIntegrityChecker owner;

	IndexMaintenanceTask(DataIntegrityChecker dataIntegrityChecker,
			ContextManager contextManager, TaskContext taskContext) {
		this.owner = dataIntegrityChecker;
		this.contextManager = contextManager;
		this.taskContext = taskContext;
	}
	@Override
	public Void perform(Connection connection) throws Exception {
		DataIntegrityChecker.runChecks(contextManager, connection, taskContext.getLogger());
		// Returns null because the callback is typed Void, and exceptions from the checks
		// propagate to the caller of perform.
		return null;
	}

}
