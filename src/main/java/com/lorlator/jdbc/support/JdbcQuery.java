package com.lorlator.jdbc.support;

import com.lorlator.db.RowMapper;
import com.lorlator.db.params.QueryRunner;

import java.sql.Connection;
import java.util.List;

/**
 * Runs a query without parameters and reads each row.
 */
public final class JdbcQuery {

	private JdbcQuery() {
	}

	/**
	 * Hands everything to QueryRunner.queryForList unchanged; the sql is run with no parameters
	 * bound.
	 */
	public static <T> List<T> query(String trace, Connection connection, String sql, RowMapper<T> reader) {
		return QueryRunner.queryForList(trace, connection, sql, reader);
	}
}
