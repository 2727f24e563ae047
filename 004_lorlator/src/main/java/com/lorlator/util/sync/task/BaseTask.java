/*
 * Base for tasks whose work runs in a database transaction: doWork hands a TaskRunner over this
 * task to the entity's transaction runner, which calls execute unless the state is COMPLETED and
 * then saves a task record. Failures are logged by message only and never rethrown.
 */
package com.lorlator.util.sync.task;

import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.Optional;

public abstract class BaseTask extends Task2 {

	protected abstract void execute(final Connection connection);

	public BaseTask(final TaskKey key,
			ContextManager context, UserSession session,
			final int totalWork, final String message) {
		super(key, context, session, totalWork, message);
	}

	/**
	 * Runs the task in a transaction and removes it from the TaskManager afterwards.
	 */
	@Override
	protected final void doWork() {
		try {
			entity.getTransactionRunner().run(new TaskRunner(this), Optional.empty());
		} catch (Exception e) {
			LoggerFactory.getLogger().error(e.getMessage());
		} finally {
			// Runs after success or failure, so the finished task's key drops out of TaskManager's
			// group map and its lookups.
			TaskManager.getInstance().removeTask(this);
		}
	}

}
