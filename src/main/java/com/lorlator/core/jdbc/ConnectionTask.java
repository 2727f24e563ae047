package com.lorlator.core.jdbc;

import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * A piece of database work run on a connection for the application context.
 */
public interface ConnectionTask {

	/**
	 * May throw any exception; how a failure is handled is left to the caller.
	 */
	void execute(Connection conn, ContextManager session) throws Exception;
}
