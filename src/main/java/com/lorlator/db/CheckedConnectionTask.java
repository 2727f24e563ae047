package com.lorlator.db;

import java.sql.Connection;

/**
 * A piece of work done on a database connection, which may throw.
 */
public interface CheckedConnectionTask<T> {

	/**
	 * May throw any exception; DbAccess hands it back wrapped in an ExecutionException.
	 */
	T perform(Connection connection) throws Exception;
}
