package com.lorlator.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A named statement with its parameters, run on a connection: a query whose first row is mapped,
 * or an update.
 */
public class BooleanQuery2 {

	private final String name;
	private final String sql;
	private final QueryParam[] params;

	public BooleanQuery2(String name, String sql, QueryParam... params) {
		this.name = name;
		this.sql = sql;
		this.params = params;
	}

	public static Builder builder() {
		return new Builder();
	}

	private PreparedStatement prepare(Connection connection) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			params[i].setValue(statement, i + 1);
		}
		return statement;
	}

	/** The first row mapped; null when the query finds none. */
	public <T> T query(Connection connection, RowMapper<T> mapper) {
		try (PreparedStatement statement = prepare(connection); ResultSet rs = statement.executeQuery()) {
			return rs.next() ? mapper.mapRow(rs) : null;
		} catch (SQLException e) {
			throw new RuntimeException(name, e);
		}
	}

	/** The first row mapped, the query named by the given name. */
	public <T> T fetchValue(String queryName, Connection connection, RowMapper<T> mapper) {
		return new BooleanQuery2(queryName, sql, params).query(connection, mapper);
	}

	/** Runs the statement as an update; the number of rows it changed. */
	public int execute(Connection connection) {
		try (PreparedStatement statement = prepare(connection)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(name, e);
		}
	}

	/** Collects the SQL and parameters of a query. */
	public static class Builder {
		private String sql;
		private QueryParam[] params = new QueryParam[0];

		public Builder withQuery(String sql, QueryParam[] params) {
			this.sql = sql;
			this.params = params;
			return this;
		}

		public BooleanQuery2 build() {
			return new BooleanQuery2(sql, sql, params);
		}
	}
}
