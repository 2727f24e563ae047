package com.lorlator.graph;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

/**
 * Runs work on a database connection: on the caller's connection where one is given, else on one
 * taken from the application's pool for the work and given back after it. A failure of the work
 * reaches the caller as an {@link ExecutionException} carrying its cause.
 */
public class TaskExecutor {

	private final ContextManager context;

	public TaskExecutor(final ContextManager context) {
		this.context = context;
	}

	/**
	 * Does the work and gives back its result.
	 *
	 * @param connection the connection to work on; empty to work on one of the pool
	 */
	public <T> T execute(final ConnectionCallback<T> task, final Optional<Connection> connection) throws ExecutionException {
		// A connection the caller gives is only used here, never released; the caller keeps owning
		// it.
		if (connection.isPresent()) {
			return perform(task, connection.get());
		}
		final Connection own = context.getConnectionPool().acquire(task);
		try {
			return perform(task, own);
		} finally {
			// In finally, so the pool's connection goes back even when the work throws.
			context.getConnectionPool().release(own);
		}
	}

	private static <T> T perform(final ConnectionCallback<T> task, final Connection connection) throws ExecutionException {
		try {
			return task.perform(connection);
		} catch (final Exception e) {
			throw new ExecutionException(e);
		}
	}
}
