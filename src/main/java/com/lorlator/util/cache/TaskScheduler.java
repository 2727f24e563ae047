package com.lorlator.util.cache;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Queues tasks for the preload queue (table preload_tasks): a task is kept with its type, the user
 * who asked for it and its JSON data, for the queue to run it.
 */
public class TaskScheduler {

	private static final String INSERT_SQL =
		"INSERT INTO preload_tasks (task_id, task_type, requestor_user_id, config, async) VALUES (?, ?, ?, ?, ?)";

	/**
	 * The context is not kept.
	 */
	public TaskScheduler(ContextManager context) {
	}

	/** Queues the task, in the transaction of the connection. */
	public void schedule(Connection connection, AbstractTask task) {
		// Runs on the caller's connection and does not commit, so the row stays only if the
		// caller's transaction commits.
		try (PreparedStatement ps = connection.prepareStatement(INSERT_SQL)) {
			ps.setString(1, task.getTaskId());
			// Stored by enum name, so renaming a constant leaves queued rows with a name that no
			// longer matches.
			ps.setString(2, task.getTaskType().name());
			ps.setString(3, task.getRequestorUserId());
			// A null config is stored as SQL NULL, not as the text "null".
			ps.setString(4, task.getConfig() == null ? null : task.getConfig().toString());
			ps.setBoolean(5, task.isAsync());
			ps.executeUpdate();
		} catch (SQLException e) {
			// The SQLException is wrapped in an unchecked exception, so callers need not declare
			// it.
			throw new IllegalStateException(e);
		}
	}
}
