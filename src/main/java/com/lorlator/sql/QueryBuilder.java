package com.lorlator.sql;

import com.lorlator.data.RowHandler;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a select whose rows are those of ids from a source query: its columns, tables and
 * condition; a join limits it to a source and target type (by prefix where fuzzy).
 */
public class QueryBuilder {

	private String columns;
	private String tables;
	private String condition;
	private String order;
	/**
	 * Each join appends two placeholders here and two values to typeParams, so the two stay in
	 * step.
	 */
	private final StringBuilder typeConditions = new StringBuilder();
	private final List<QueryParam> typeParams = new ArrayList<>();

	public QueryBuilder select(String columns) {
		this.columns = columns;
		return this;
	}

	public QueryBuilder from(String tables) {
		this.tables = tables;
		return this;
	}

	public QueryBuilder where(String condition) {
		this.condition = condition;
		return this;
	}

	public QueryBuilder orderBy(String order) {
		this.order = order;
		return this;
	}

	public QueryBuilder join(boolean fuzzy, String sourceType, String targetType) {
		// Fuzzy matching appends "%" to each type, so "course" also matches "courseware";
		// otherwise the type must be equal.
		String operator = fuzzy ? " LIKE ?" : " = ?";
		typeConditions.append(" AND source_type").append(operator).append(" AND target_type").append(operator);
		typeParams.add(ParamBuilder.ofString(fuzzy ? sourceType + "%" : sourceType));
		typeParams.add(ParamBuilder.ofString(fuzzy ? targetType + "%" : targetType));
		return this;
	}

	/** Runs the select for the ids the source gives (its first column), handing each row to the handler. */
	public void apply(Connection connection, RowHandler handler, SqlSource source) {
		// The condition is what is compared with the source's first column. The source's
		// placeholders come before the type conditions' placeholders.
		String sql = "SELECT " + columns + " FROM " + tables + " WHERE " + condition + " IN (" + source.getSql() + ")" + typeConditions
				+ (order == null ? "" : " ORDER BY " + order);
		// Source parameters first, then the type parameters: the order of the placeholders in the
		// SQL.
		List<QueryParam> params = new ArrayList<>(source.getParams());
		params.addAll(typeParams);
		QueryRunner.execute("QueryBuilder.apply", connection, sql, handler, params);
	}
}
