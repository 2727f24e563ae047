/*
 * Binds a fixed SQL text to a name and forwards each operation to the matching static QueryRunner
 * method, passing the name, the connection and the SQL unchanged.
 */
package com.lorlator.db.params;

import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.Connection;
import java.util.List;

public final class NamedJdbcOperations implements JdbcOperations {

	private final String sql;
	/**
	 * Passed as the first argument to every QueryRunner call, ahead of the connection and SQL.
	 */
	private final String queryName;

	/**
	 * Argument order is name first, then SQL.
	 */
	public NamedJdbcOperations(String name, String sql) {
		this.sql = sql;
		this.queryName = name;
	}

	@Override
	public final void execute(Connection con, RowProcessor rowProcessor) {
		// Rows go to the processor; nothing is returned.
		QueryRunner.execute(queryName, con, sql, rowProcessor);
	}

	@Override
	public final <T> T query(Connection con, ResultSetExtractor<T> rse) {
		return QueryRunner.query(queryName, con, sql, rse);
	}

	@Override
	public final int update(Connection con) {
		return QueryRunner.update(queryName, con, sql);
	}

	@Override
	public final <T> List<T> queryList(Connection con, RowMapper<T> rm) {
		return QueryRunner.queryList(queryName, con, sql, rm);
	}

	@Override
	public final <T> T queryForObject(Connection con, RowMapper<T> rm) {
		return QueryRunner.queryForObject(queryName, con, sql, rm);
	}
}
