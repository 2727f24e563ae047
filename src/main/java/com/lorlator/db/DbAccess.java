package com.lorlator.db;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;

/**
 * Runs a piece of database work on a connection: the one given, or else one taken from the
 * application's pool and given back when the work is done. A failure of the work comes back as
 * an {@link ExecutionException}.
 */
public final class DbAccess {

	private final ContextManager context;

	public DbAccess(ContextManager context) {
		this.context = context;
	}

	public <V> V run(CheckedConnectionTask<V> task, Optional<Connection> connection) throws ExecutionException {
		// A given connection is used as it is and is never released here; the caller keeps it.
		if (connection.isPresent()) {
			return perform(task, connection.get());
		}
		// Released in finally, so the pool gets it back even when the work fails.
		Connection pooled = context.getConnection();
		try {
			return perform(task, pooled);
		} finally {
			context.releaseConnection(pooled);
		}
	}

	/**
	 * Runs the work on the connection given, or else on one taken from the given data source and
	 * closed when the work is done.
	 */
	public <V> V runWithDataSource(CheckedConnectionTask<V> task, Optional<Connection> connection, DataSource dataSource)
			throws ExecutionException {
		if (connection.isPresent()) {
			return perform(task, connection.get());
		}
		// Closed on the way out; a failure to get or close the connection also comes back as an
		// ExecutionException.
		try (Connection own = dataSource.getConnection()) {
			return perform(task, own);
		} catch (SQLException e) {
			throw new ExecutionException(e);
		}
	}

	private static <V> V perform(CheckedConnectionTask<V> task, Connection connection) throws ExecutionException {
		try {
			return task.perform(connection);
		} catch (Exception e) {
			throw new ExecutionException(e);
		}
	}
}
