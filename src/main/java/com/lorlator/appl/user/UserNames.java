/*
 * Maps each user id to one display string of first and last name, built by a single IN query. Null
 * ids are dropped before the query, and a list that is empty or holds only nulls returns an empty
 * map without touching the database.
 */
package com.lorlator.appl.user;

import com.lorlator.dao.Placeholders;
import com.lorlator.database.QueryExecutor;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowProcessor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up the names (first and last) of users by their ids.
 */
public final class UserNames {

	private UserNames() {
	}

	public static Map<String, String> findNames(Connection connection, List<String> userIds) {
		final Map<String, String> names = new HashMap<String, String>();
		List<QueryParam> params = new ArrayList<QueryParam>();
		for (String userId : userIds) {
			if (userId != null) {
				params.add(QueryParam.of(userId));
			}
		}
		// With no id left, the query is not run at all, so no IN clause with zero placeholders is
		// built.
		if (params.isEmpty()) {
			return names;
		}
		// CONCAT_WS skips null name parts, so a user with only a last name maps to just that name.
		QueryExecutor.query("UserNames.findNames", connection,
				"SELECT user_id, CONCAT_WS(' ', first_name, last_name) FROM users WHERE "
						+ Placeholders.inClause("user_id", params.size()),
				(RowProcessor) rs -> names.put(rs.getString(1), rs.getString(2)), params.toArray(new QueryParam[params.size()]));
		return names;
	}
}
