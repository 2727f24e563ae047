package com.lorlator.graph;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.permission.PermissionClause;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds the text of a statement piece by piece, together with the values of its placeholders
 * in the order they appear, and makes an {@link SqlQuery} of them.
 */
public class SqlBuilder {

	private final StringBuilder sql = new StringBuilder();
	/**
	 * One value per placeholder, in the order the placeholders appear in the text; every method
	 * that adds a ? must add its value too, or values bind to the wrong placeholders.
	 */
	private final List<SqlParameter> params = new ArrayList<>();

	public SqlBuilder() {
	}

	public SqlBuilder(String sql) {
		this.sql.append(sql);
	}

	/**
	 * Text only: a ? written here needs its value added with bind(String).
	 */
	public SqlBuilder append(String text) {
		sql.append(text);
		return this;
	}

	public SqlBuilder append(SqlQuery query) {
		return appendQuery(query);
	}

	/** Appends the text of the query and its values. */
	public SqlBuilder appendQuery(SqlQuery query) {
		sql.append(query.getSql());
		// The query's values follow those already added, matching the order of its text.
		params.addAll(Arrays.asList(query.getParams()));
		return this;
	}

	/** Appends the text and the values of another builder. */
	public SqlBuilder appendSql(SqlBuilder other) {
		sql.append(other.sql);
		params.addAll(other.params);
		return this;
	}

	public SqlBuilder appendBuilder(SqlBuilder other) {
		return appendSql(other);
	}

	/** Appends an optional fragment: a null one adds nothing. */
	public SqlBuilder appendFragment(SqlBuilder fragment) {
		return fragment == null ? this : appendSql(fragment);
	}

	/** Appends a clause together with the values of its placeholders. */
	public SqlBuilder appendClause(String clause, SqlParameter... values) {
		sql.append(clause);
		params.addAll(Arrays.asList(values));
		return this;
	}

	/** Appends a clause with one placeholder and its value. */
	public SqlBuilder appendParam(String clause, String value) {
		return appendClause(clause, SqlParameter.of(value));
	}

	/** Appends the SET part of an update. */
	public SqlBuilder set(String assignments) {
		// The assignments go in as plain text with no values; their placeholders are bound
		// separately.
		sql.append(" SET ").append(assignments);
		return this;
	}

	/** Appends a WHERE condition on one column, compared with the given value. */
	public SqlBuilder where(String column, String value) {
		// The column name goes into the text as given; only the value is bound.
		return appendClause(" WHERE " + column + " = ?", SqlParameter.of(value));
	}

	/** Appends " AND ". */
	public SqlBuilder and() {
		sql.append(" AND ");
		return this;
	}

	/** Appends " OR ". */
	public SqlBuilder or() {
		sql.append(" OR ");
		return this;
	}

	/** Appends the test that the column holds no value: the alternative its callers add after or(). */
	public SqlBuilder column(String column) {
		sql.append(column).append(" IS NULL");
		return this;
	}

	/** Appends a clause with one placeholder and its value. */
	public SqlBuilder bind(String clause, String value) {
		return appendClause(clause, SqlParameter.of(value));
	}

	public SqlBuilder bind(String clause, Timestamp value) {
		return appendClause(clause, SqlParameter.of(value));
	}

	/** Binds one more value to a placeholder already in the text. */
	public SqlBuilder bind(String value) {
		params.add(SqlParameter.of(value));
		return this;
	}

	/** Appends a clause with one placeholder matched against the pattern. */
	public SqlBuilder bindMatch(String clause, String pattern) {
		return appendClause(clause, SqlParameter.of(pattern));
	}

	/** Appends the clause followed by a list of placeholders, one for each value. */
	public SqlBuilder bindMatch(String clause, Collection<String> values) {
		// Values "a", "b" give clause + "(?, ?)"; an empty collection gives clause + "()" and no
		// values.
		sql.append(clause).append('(');
		int i = 0;
		for (String value : values) {
			sql.append(i++ == 0 ? "?" : ", ?");
			params.add(SqlParameter.of(value));
		}
		sql.append(')');
		return this;
	}

	/** Appends the text and the values of another builder. */
	public SqlBuilder merge(SqlBuilder other) {
		return appendSql(other);
	}

	public SqlQuery build() {
		// The values are copied, so the builder can keep growing without changing queries already
		// built.
		return new SqlQuery(sql.toString(), ImmutableList.copyOf(params));
	}

	/** The query, under the name its runs are logged by. */
	public SqlQuery named(String name) {
		return new SqlQuery(name, sql.toString(), ImmutableList.copyOf(params));
	}

	public SqlQuery toQuery(String name) {
		return named(name);
	}

	public int length() {
		return sql.length();
	}

	@Override
	public String toString() {
		return sql.toString();
	}

	/** Appends the closing part of the statement. */
	public SqlBuilder suffix(String text) {
		return append(text);
	}

	/** Runs the statement built; the number of rows changed. */
	public int update(java.sql.Connection connection) {
		return build().update(connection);
	}

	/** Begins one more condition of the WHERE part: appends " AND ". */
	public SqlBuilder clause() {
		return and();
	}

	/** Appends "column IN (?, ...)", a placeholder a value. */
	public SqlBuilder appendIn(String column, Collection<String> values) {
		return bindMatch(column + " IN ", values);
	}

	/** Appends the condition of a permission filter, with the value of its placeholder where it has one. */
	public SqlBuilder appendFilter(PermissionClause filter) {
		// A null condition adds no text; a parameter is still added when the filter has one.
		sql.append(filter.getSql() == null ? "" : filter.getSql());
		if (filter.getParameter() != null) {
			params.add(filter.getParameter());
		}
		return this;
	}
}
