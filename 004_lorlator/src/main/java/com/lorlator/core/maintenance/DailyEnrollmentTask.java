/*
 * Adapts DailyEnrollmentSync.runDailySync to a connection callback. perform passes the owning
 * sync, the task context's context manager and logger, and the connection it is handed.
 */
package com.lorlator.core.maintenance;

import com.lorlator.graph.ConnectionCallback;
import com.lorlator.schedule.TaskContext;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Runs the daily sync of a {@link DailyEnrollmentSync} on the given connection.
 */
class DailyEnrollmentTask implements ConnectionCallback<Void>{

	final TaskContext taskContext;
	final DailyEnrollmentSync owner;

	DailyEnrollmentTask(DailyEnrollmentSync dailyEnrollmentSync,
			TaskContext taskContext) {
		this.owner = dailyEnrollmentSync;
		this.taskContext = taskContext;
	}

	@Override public Void perform(final Connection connection) throws Exception {
		// The start of today comes from the task context and is wrapped in a Timestamp as the
		// sync's reference time.
		DailyEnrollmentSync.runDailySync(owner, this.taskContext.getContextManager(), connection, new Timestamp(taskContext.getStartOfToday()),
				this.taskContext.getLogger());
		// Returns null because the callback is typed Void, and exceptions from the sync propagate
		// out of perform.
		return null;
	}

}
