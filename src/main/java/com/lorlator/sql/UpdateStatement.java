/*
 * Collects the parts of an UPDATE in fields and assembles the SQL and its parameter list only in
 * execute, then hands both to QueryRunner.update. Builder calls may come in any order before
 * execute, since nothing is built until then.
 */
package com.lorlator.sql;

import com.lorlator.db.QueryParam;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An UPDATE built step by step: table, condition with its parameters, the columns set, and an
 * IN list of ids.
 */
public final class UpdateStatement {

	private CharSequence table;
	private String condition;
	private final List<QueryParam> conditionParams = new ArrayList<>();
	private final List<String> setColumns = new ArrayList<>();
	private final List<QueryParam> setParams = new ArrayList<>();
	private InList inList;

	private UpdateStatement() {
	}

	public static UpdateStatement update() {
		return new UpdateStatement();
	}

	/** "column IN (?, ...)" for the values. */
	public static InList inList(String column, List<String> values) {
		return new InList(column, values);
	}

	public UpdateStatement table(CharSequence table) {
		this.table = table;
		return this;
	}

	/**
	 * The condition's ? placeholders are matched in order by params, which execute places after
	 * all SET values.
	 */
	public UpdateStatement where(String condition, QueryParam[] params) {
		this.condition = condition;
		this.conditionParams.addAll(Arrays.asList(params));
		return this;
	}

	public UpdateStatement set(String column, String value) {
		setColumns.add(column + " = ?");
		setParams.add(ParamBuilder.ofString(value));
		return this;
	}

	public UpdateStatement in(InList inList) {
		this.inList = inList;
		return this;
	}

	/** The statement is complete. */
	public UpdateStatement done() {
		return this;
	}

	/** Runs it; the number of rows changed. */
	public int execute(String trace, Connection connection) {
		// Example: table users, set(status, x), where(org = ?, [p]), in(inList(id, [a, b])) gives
		// UPDATE users SET status = ? WHERE org = ? AND id IN (?, ?) with parameters x, p, a, b.
		StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ").append(String.join(", ", setColumns));
		List<String> conditions = new ArrayList<>();
		if (condition != null) {
			conditions.add(condition);
		}
		if (inList != null) {
			conditions.add(inList.column + " IN (" + String.join(", ", java.util.Collections.nCopies(inList.values.size(), "?")) + ")");
		}
		// With neither a condition nor an IN list there is no WHERE, so every row of the table is
		// updated.
		if (!conditions.isEmpty()) {
			sql.append(" WHERE ").append(String.join(" AND ", conditions));
		}
		List<QueryParam> params = new ArrayList<>(setParams);
		params.addAll(conditionParams);
		if (inList != null) {
			params.addAll(Arrays.asList(ParamBuilder.ofStrings(inList.values)));
		}
		return QueryRunner.update(trace, connection, sql.toString(), params);
	}

	/** The ids an update is limited to. */
	public static final class InList {

		private final String column;
		private final List<String> values;

		InList(String column, List<String> values) {
			this.column = column;
			this.values = values;
		}
	}
}
