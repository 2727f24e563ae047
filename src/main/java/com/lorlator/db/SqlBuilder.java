package com.lorlator.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SELECT from pieces of SQL text and their parameters, then runs it.
 */
public class SqlBuilder {

	/**
	 * Text and parameters must grow in step: the n-th value in params is bound to the n-th "?" in
	 * the text.
	 */
	private final StringBuilder sql;
	private final List<QueryParam> params = new ArrayList<QueryParam>();

	public SqlBuilder(String sql) {
		// The starting text comes without parameters, so it must hold no "?".
		this.sql = new StringBuilder(sql);
	}

	/**
	 * The values are bound in the order given, after any added before, so they must match the "?"
	 * in text from left to right.
	 */
	public SqlBuilder sql(String text, QueryParam... values) {
		sql.append(text);
		params.addAll(Arrays.asList(values));
		return this;
	}

	/**
	 * Adds text only, so any "?" in it gets no value from here.
	 */
	public SqlBuilder append(String text) {
		sql.append(text);
		return this;
	}

	/** All rows mapped. */
	public <T> List<T> list(Connection connection, RowMapper<T> mapper) {
		final List<T> rows = new ArrayList<T>();
		// Each call prepares a new statement from the text as it stands, so the builder can be run
		// more than once. The statement and result set are closed on every path.
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameter indexes start at 1, so params.get(0) goes to the first "?".
				params.get(i).setValue(statement, i + 1);
			}
			try (ResultSet rs = statement.executeQuery()) {
				// An empty result gives an empty list, never null.
				while (rs.next()) {
					rows.add(mapper.mapRow(rs));
				}
			}
		} catch (SQLException e) {
			// Callers see database failures unchecked, with the SQLException as the cause.
			throw new RuntimeException(e);
		}
		return rows;
	}

	@Override
	public String toString() {
		return sql.toString();
	}

	/**
	 * Calls with a String argument go to append(String); this overload takes the other kinds of
	 * CharSequence.
	 */
	public SqlBuilder append(CharSequence text) {
		sql.append(text);
		return this;
	}

	/** Appends an assignment of an update's SET list (its text and values), after a comma where one came before. */
	public SqlBuilder set(SqlBuilder assignment) {
		// Counts calls to set only, so text from sql, append or add does not earn a comma. set(a =
		// ?) then set(b = ?) gives "a = ?, b = ?".
		if (assignments++ > 0) {
			sql.append(", ");
		}
		// The assignment's parameters follow the ones already held, keeping text and values in the
		// same order.
		sql.append(assignment.sql);
		params.addAll(assignment.params);
		return this;
	}

	/** Binds the value of the named parameter of the clause that follows. */
	public SqlBuilder param(String name, String value) {
		// Values are bound by position, in the order they are added.
		params.add(QueryParam.of(value));
		return this;
	}

	/** Appends the WHERE clause. */
	public SqlBuilder where(String condition) {
		// Adds text only; values for "?" in the condition are added through sql or param, in
		// order.
		sql.append(" WHERE ").append(condition);
		return this;
	}

	/** Runs the statement (an update); the number of rows changed. */
	public int execute(Connection connection) {
		// Prepares the same text and binds parameters the same way as list.
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				params.get(i).setValue(statement, i + 1);
			}
			// The update count the driver reports.
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The number of assignments appended by set. */
	private int assignments;

	/** Appends a piece of SQL with its parameters. */
	public SqlBuilder add(SqlBuilder piece) {
		// The piece's text and parameters go in together, so a piece built on its own can be
		// placed anywhere in order.
		sql.append(piece.sql);
		params.addAll(piece.params);
		return this;
	}

	/** The statement built so far, under the given name. */
	public BooleanQuery2 build(String name) {
		// The parameters are copied into a new array, so values added to this builder afterwards
		// do not reach the query built here.
		return new BooleanQuery2(name, sql.toString(), params.toArray(new QueryParam[params.size()]));
	}

	/** The statement built so far, under the given name. */
	public BooleanQuery2 toQuery(String name) {
		// Same as build.
		return build(name);
	}
}
