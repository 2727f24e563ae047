package com.lorlator.db;

import com.lorlator.core.ContextManager;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

/**
 * Runs a piece of database work in one transaction. On a connection given by the caller the work
 * joins the caller's transaction; otherwise a connection is taken from the application's pool, the
 * work is committed when it succeeds and rolled back when it fails, and the connection is given
 * back. A failure of the work comes back as an {@link ExecutionException}.
 */
public final class TransactionRunner {

	private final ContextManager context;

	public TransactionRunner(ContextManager context) {
		this.context = context;
	}

	/**
	 * A present connection joins the caller's transaction: no commit, no rollback, no change to
	 * auto-commit, and the connection is left open.
	 */
	public <V> V run(ConnectionCallback<V> work, Optional<Connection> connection) throws ExecutionException {
		if (connection.isPresent()) {
			try {
				return work.perform(connection.get());
			} catch (Exception e) {
				// Any failure, checked or not, reaches the caller as the cause of an
				// ExecutionException.
				throw new ExecutionException(e);
			}
		}
		Connection pooled = context.getConnection();
		try {
			// Kept so the pooled connection goes back to the pool with the auto-commit mode it
			// came with.
			boolean autoCommit = pooled.getAutoCommit();
			// Turned off so that everything the work does commits or rolls back as one.
			pooled.setAutoCommit(false);
			try {
				V result = work.perform(pooled);
				// A failing commit lands in the catch below and is rolled back like a failing
				// piece of work.
				pooled.commit();
				return result;
			} catch (Exception e) {
				pooled.rollback();
				throw new ExecutionException(e);
			} finally {
				// Restored before the connection is released, on success and on failure alike.
				pooled.setAutoCommit(autoCommit);
			}
		} catch (java.sql.SQLException e) {
			// Covers SQL failures outside the work itself, such as reading or setting auto-commit
			// or rolling back.
			throw new ExecutionException(e);
		} finally {
			// Runs on every path, so the pooled connection is always given back.
			context.releaseConnection(pooled);
		}
	}
}
