package com.lorlator.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;

import com.google.common.collect.ImmutableList;
import com.lorlator.dao.Placeholders;

/**
 * A named statement with its parameters, run on a connection: a query whose first row is mapped,
 * or an update.
 */
public class BooleanQuery2 {

	private final String name;
	private final String sql;
	private final QueryParam[] params;

	/**
	 * Keeps the parameter array as passed; its order is the placeholder order.
	 */
	public BooleanQuery2(String name, String sql, QueryParam... params) {
		this.name = name;
		this.sql = sql;
		this.params = params;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** Whether the statement has no SQL text (a filter that filters nothing). */
	public boolean isEmpty() {
		// Blank text counts as empty too, e.g. "  ".
		return sql == null || sql.trim().isEmpty();
	}

	private PreparedStatement prepare(Connection connection) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		// Placeholders count from 1, so params[0] binds the first "?".
		for (int i = 0; i < params.length; i++) {
			params[i].setValue(statement, i + 1);
		}
		return statement;
	}

	/** The first row mapped; null when the query finds none. */
	public <T> T query(Connection connection, RowMapper<T> mapper) {
		// The mapper runs while the result set is still open; only the first row is read and any
		// others are left unread.
		try (PreparedStatement statement = prepare(connection); ResultSet rs = statement.executeQuery()) {
			return rs.next() ? mapper.mapRow(rs) : null;
		} catch (SQLException e) {
			// The statement's name becomes the message, so a failure shows which query ran.
			throw new RuntimeException(name, e);
		}
	}

	/** The first row mapped, the query named by the given name. */
	public <T> T fetchValue(String queryName, Connection connection, RowMapper<T> mapper) {
		// Same SQL and parameters under another name; only the name in error messages differs.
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

	/** All rows mapped. */
	public <T> ImmutableList<T> list(Connection connection, RowMapper<T> mapper) {
		// A mapper that returns null fails here, because ImmutableList takes no nulls.
		ImmutableList.Builder<T> rows = ImmutableList.builder();
		try (PreparedStatement statement = prepare(connection); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				rows.add(mapper.mapRow(rs));
			}
		} catch (SQLException e) {
			throw new RuntimeException(name, e);
		}
		return rows.build();
	}

	/** Runs the query, each row handed to the processor. */
	public void execute(Connection connection, RowProcessor processor) {
		try (PreparedStatement statement = prepare(connection); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				processor.processRow(rs);
			}
		} catch (SQLException e) {
			throw new RuntimeException(name, e);
		}
	}

	/** "column IN (?, ...)", one parameter a value. */
	public static Builder inList(String column, Collection<String> values) {
		// One parameter per value, in the collection's iteration order, matching the order of the
		// placeholders.
		QueryParam[] params = new QueryParam[values.size()];
		int i = 0;
		for (String value : values) {
			params[i++] = QueryParam.of(value);
		}
		return new Builder().appendWithParams(Placeholders.inClause(column, values.size()), params);
	}

	/** Collects the SQL and parameters of a query. */
	public static class Builder {
		private String sql;
		/**
		 * Starts with no parameters, so appending needs no null check.
		 */
		private QueryParam[] params = new QueryParam[0];

		/**
		 * Replaces, not extends, any SQL and parameters collected so far.
		 */
		public Builder withQuery(String sql, QueryParam[] params) {
			this.sql = sql;
			this.params = params;
			return this;
		}

		public BooleanQuery2 build() {
			// The SQL text also serves as the statement's name in error messages.
			return new BooleanQuery2(sql, sql, params);
		}

		/** Appends a piece of SQL text. */
		public Builder append(String text) {
			return appendWithParams(text, new QueryParam[0]);
		}

		/** Appends a piece of SQL with its parameters. */
		public Builder append(Builder piece) {
			// A piece with no SQL adds only its parameters.
			return appendWithParams(piece.sql == null ? "" : piece.sql, piece.params);
		}

		/** Appends a piece of SQL text and the parameters it takes. */
		public Builder appendWithParams(String text, QueryParam[] values) {
			// Text is joined as it is, with no space added: "a = ?" then "AND b = ?" gives "a =
			// ?AND b = ?".
			sql = sql == null ? text : sql + text;
			// Old parameters come first, then the new ones, keeping placeholder order; e.g. 2 held
			// and 1 appended gives 3, the new one last.
			QueryParam[] all = Arrays.copyOf(params, params.length + values.length);
			System.arraycopy(values, 0, all, params.length, values.length);
			params = all;
			return this;
		}

		/** Appends the closing clause of the statement. */
		public Builder appendClause(String text) {
			return append(text);
		}

		/** Runs the statement as an update; the number of rows it changed. */
		public int executeUpdate(Connection connection) {
			return build().execute(connection);
		}
	}
}
