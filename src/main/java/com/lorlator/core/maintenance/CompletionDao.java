package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Completes the work a job wrote on its connection: commits what is pending (where the connection
 * does not commit by itself) and leaves the connection in the commit mode asked for.
 */
public class CompletionDao {

	private final Connection connection;
	/**
	 * False until withAutoCommit is called.
	 */
	private boolean autoCommit;

	public CompletionDao(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	/** Whether the connection commits each statement by itself once the work is done. */
	public CompletionDao withAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
		return this;
	}

	/** Commits the pending work; a failure is logged, the pending work rolled back and the failure thrown. */
	public void process(BaseLogger logger) {
		try {
			// With auto-commit on there is nothing pending to commit.
			if (!connection.getAutoCommit()) {
				try {
					connection.commit();
				} catch (SQLException e) {
					logger.error("The completed work could not be committed: " + e.getMessage());
					connection.rollback();
					// Restored before rethrowing, so the connection leaves in the mode asked for
					// even when the commit fails.
					connection.setAutoCommit(autoCommit);
					throw e;
				}
			}
			connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			// SQL failures, including a failed rollback, come out unchecked.
			throw new IllegalStateException(e);
		}
	}
}
