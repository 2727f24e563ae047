package com.lorlator.core.jdbc;

import com.lorlator.core.ContextManager;

import java.sql.Connection;

public class CommitTransaction implements ConnectionTask {

	@Override
	public void execute(Connection conn, ContextManager session) throws Exception {
		//
		// Skip when the option is off.
		//
		if (!session.getTaskControl().isActive())
			return;
		//
		// Use a transaction.
		//
		boolean auto = conn.getAutoCommit();
		try {
			if (conn.getAutoCommit())
				conn.setAutoCommit(false);
		} catch (final Exception e) {
			throw e;
		}
		try {
			//
			// Run the task.
			//
			new UpdateTask().execute(conn, session);
			//
			// If all ok - commit.
			//
			conn.commit();
		} catch (final Exception e) {
			conn.rollback();
			throw new Exception(e);
		} finally {
			conn.setAutoCommit(auto);
		}
	}

}
