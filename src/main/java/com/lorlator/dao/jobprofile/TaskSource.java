package com.lorlator.dao.jobprofile;

import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;

import java.sql.Connection;

/**
 * Runs a statement with the parameters of a builder on a connection.
 */
public class TaskSource {

	private final Connection connection;

	public TaskSource(Connection connection) {
		this.connection = connection;
	}

	/**
	 * build() runs on every call, so changes made to the builder before a call take effect.
	 */
	public int execute(String sql, ParamBuilder params) {
		return QueryExecutor.update("TaskSource.execute", connection, sql, params.build());
	}
}
