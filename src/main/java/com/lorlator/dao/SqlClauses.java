package com.lorlator.dao;

import com.lorlator.util.JdbcUtils;

import java.util.Collection;

/**
 * Pieces of SQL text.
 */
public final class SqlClauses {

	private SqlClauses() {
	}

	/** "column IN ('a', 'b')", each value a quoted literal. */
	public static String inClause(String column, Collection<String> values) {
		// An empty collection gives "column IN ()", with nothing in the list.
		StringBuilder sql = new StringBuilder(column).append(" IN (");
		String separator = "";
		for (String value : values) {
			// Each value becomes a literal through JdbcUtils.toSqlLiteral.
			sql.append(separator).append(JdbcUtils.toSqlLiteral(value));
			separator = ", ";
		}
		return sql.append(')').toString();
	}
}
