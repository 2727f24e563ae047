package com.lorlator.util.sync.task;

import com.lorlator.dao.DaoHelper;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;

class TaskRunner implements ConnectionCallback<Boolean> {

	final BaseTask task;
	
	TaskRunner(BaseTask task){
		this.task = task;
	}
	
	@Override
	public Boolean perform(final Connection connection) throws Exception {
		try {
			// The body runs unless the state is COMPLETED; in that state nothing
			// executes but the record is still saved.
			if (task.getState() != TaskState.COMPLETED)
				task.execute(connection);
		} catch (Exception e) {
			// Returns the exception unchanged, so the original exception propagates to the caller.
			throw unwrap(e);
		}
		// Saved after execute and in the same connection, so the record reflects the task's state
		// after it ran.
		final TaskRecord dto = TaskRecord.of(task.entity.getScope(), task);
		return DaoHelper.taskRecordDao.save(connection, task.entity.getScope(), dto);
	}

	private static Exception unwrap(final Exception e) {
		return e;
	}
}
