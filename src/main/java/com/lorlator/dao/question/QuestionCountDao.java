/*
 * Builds one grouped count query over pool items joined to questions, adding the pool filter and
 * the caller's criteria only when they are given. The parameters are collected in the order their
 * placeholders appear, then bound, and the counts land in a table keyed by pool id and language.
 */
package com.lorlator.dao.question;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.db.QueryParam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Counts the questions an exam can draw from question pools.
 */
public class QuestionCountDao {

	private final Connection connection;

	public QuestionCountDao(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * By pool and language, the active and approved questions (of the pools given; all where none is given)
	 * that meet the criteria, less those whose time has run out.
	 */
	public Table<Integer, String, Integer> diffCounts(final List<Integer> poolIds, final String criteria, final List<QueryParam> params) {
		final Table<Integer, String, Integer> table = HashBasedTable.create();
		final List<QueryParam> values = new ArrayList<>();
		// The third column is the group's total less the questions whose expiry is at or before
		// now. A question with a null expiry counts as current, and a null language is reported as
		// an empty string.
		final StringBuilder sql = new StringBuilder("SELECT pi.pool_id, COALESCE(q.language_id, ''), COUNT(*) - SUM(CASE WHEN q.expires <= ? THEN 1 ELSE 0 END)"
				+ " FROM question_pool_items pi JOIN questions q ON q.question_id = pi.question_id WHERE q.status IN (?, ?)");
		// The current time is bound first because its placeholder sits in the SELECT list, ahead
		// of the two status placeholders.
		values.add(QueryParam.of(new Timestamp(System.currentTimeMillis())));
		values.add(QueryParam.of(AttributeCategory.Q_ACTIVE.getCode()));
		values.add(QueryParam.of(AttributeCategory.Q_APPROVED.getCode()));
		// A null or empty pool list leaves out the pool filter, so every pool is counted.
		if (poolIds != null && !poolIds.isEmpty()) {
			sql.append(" AND pi.pool_id IN (").append(String.join(", ", Collections.nCopies(poolIds.size(), "?"))).append(')');
			for (final Integer id : poolIds) {
				values.add(QueryParam.of(id));
			}
		}
		if (criteria != null && !criteria.trim().isEmpty()) {
			// The criteria text goes into the SQL as given, in parentheses; its placeholders must
			// match params in number and order, and they are bound after the pool ids.
			sql.append(" AND (").append(criteria).append(')');
			values.addAll(params);
		}
		sql.append(" GROUP BY pi.pool_id, q.language_id");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				// Each QueryParam sets its own value at its 1-based index.
				values.get(i).setValue(ps, i + 1);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					table.put(rs.getInt(1), rs.getString(2), rs.getInt(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return table;
	}
}
