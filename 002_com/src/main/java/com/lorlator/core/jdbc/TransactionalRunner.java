/*
 * Runs a NameRecordTask on the connection with auto-commit switched off.
 */
package com.lorlator.core.jdbc;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.SQLException;

public class TransactionalRunner implements ConnectionTask {

	@Override
	public void execute(Connection conn, ContextManager session) throws SQLException {
		// Saved first so the finally block restores the caller's mode; under JDBC, switching back
		// to auto-commit commits any pending work.
		boolean auto = conn.getAutoCommit();
		try {
			if (conn.getAutoCommit())
				conn.setAutoCommit(false);
		} catch (final SQLException e) {
			throw e;
		}
		try {
			//
			// Run the task.
			//
			new NameRecordTask().execute(conn, session);
		} finally {
			//
			// Restore the original setting.
			//
			conn.setAutoCommit(auto);
		}
	}

}
