package com.lorlator.custom.tcc.data;

import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The queries of the tcc weekly reports over the test results (tcc_test_results): a row a test a
 * user took, with the item and group the reports show it under (their rows and columns), the
 * user's organizations of levels 2, 3 and 4, its filter code, the week and year it counts for
 * (week 0: the current results, not yet in a week), the tests run, the detections and when it was
 * recorded. A result set is narrowed by item, group and organizations, and by the report's filters
 * (the filter codes chosen).
 */
public final class ReportQueries {

	private ReportQueries() {
	}

	/**
	 * The organizations the user heads (is the owner of), beside the one the user belongs to.
	 */
	public static Set<String> getUserOrganizationIds(User user, Connection connection) throws SQLException {
		// A null user heads no organizations. It gets an empty, modifiable set, and no query is
		// run.
		return user == null ? new HashSet<String>() : getOrganizationIds(user.getId(), connection);
	}

	/**
	 * The organizations the user of the given id heads (is the owner of).
	 */
	public static Set<String> getOrganizationIds(String userId, Connection connection) throws SQLException {
		// A user who owns the same organization through several rows still yields it once, since
		// the result is a set.
		return strings(connection, "SELECT org_id FROM organization WHERE owner_id = ?", userId);
	}

	/**
	 * The items there are results for, the rows of a report that was given none.
	 */
	public static Set<String> getItemIds(Connection connection) throws SQLException {
		// Rows with a null item are excluded, so the set never holds null.
		return strings(connection, "SELECT DISTINCT item_id FROM tcc_test_results WHERE item_id IS NOT NULL");
	}

	/**
	 * The groups there are results for, the columns of a report that was given none.
	 */
	public static Set<String> getGroupIds(Connection connection) throws SQLException {
		return strings(connection, "SELECT DISTINCT group_id FROM tcc_test_results WHERE group_id IS NOT NULL");
	}

	/**
	 * The filters a report the user chose none for applies: every filter code the results hold,
	 * whoever the session's user.
	 */
	public static Set<String> getFilters(Connection connection, UserSession session) throws SQLException {
		return strings(connection, "SELECT DISTINCT filter_code FROM tcc_test_results WHERE filter_code IS NOT NULL");
	}

	/**
	 * Whether there are current results for the item, group and organization of the given level
	 * (each given one narrows), within the filters.
	 */
	public static boolean hasData(String itemId, String groupId, String organizationId, int level, Set<String> filters,
			Connection connection) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// stat_week = 0 selects the current results, not those already counted in a week.
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM tcc_test_results WHERE stat_week = 0");
		// appendScope adds each condition together with its value, in the same order, so
		// placeholders and bound values stay aligned.
		appendScope(sql, params, itemId, groupId, organizationId, level, filters);
		return count(connection, sql.toString(), params) > 0;
	}

	/**
	 * Whether there are current results for the item and group in one of the given organizations of
	 * the given level, within the filters.
	 */
	public static boolean hasResultsIn(String itemId, String groupId, Set<String> organizationIds, int level,
			Set<String> filters, Connection connection) throws SQLException {
		// The loop stops at the first organization with data, and each organization costs one
		// COUNT query. An empty set gives false without a query.
		for (String organizationId : organizationIds)
			if (hasData(itemId, groupId, organizationId, level, filters, connection))
				return true;
		return false;
	}

	/**
	 * Whether there are results in one of the first {@code weekCount} weeks given ({@code weeks[0]}
	 * the weeks, {@code weeks[1]} their years) for the item, group and organization of the given level.
	 */
	public static boolean hasWeeklyData(String itemId, String groupId, String organizationId, int level, int[][] weeks,
			int weekCount, Set<String> filters, Connection connection) throws SQLException {
		// With no weeks the OR group would be the empty "()", which is invalid SQL, so the method
		// answers false without a query.
		if (weekCount <= 0)
			return false;
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM tcc_test_results WHERE (");
		for (int i = 0; i < weekCount; i++) {
			// For example, weekCount 2 gives (stat_week = ? AND stat_year = ?) OR (stat_week = ?
			// AND stat_year = ?), bound as weeks[0][0], weeks[1][0], weeks[0][1], weeks[1][1].
			// Both arrays need at least weekCount entries.
			sql.append(i == 0 ? "" : " OR ").append("(stat_week = ? AND stat_year = ?)");
			params.add(weeks[0][i]);
			params.add(weeks[1][i]);
		}
		// The group is closed before the scope is appended, so the item, group and organization
		// conditions apply to every week, not only the last one.
		sql.append(')');
		appendScope(sql, params, itemId, groupId, organizationId, level, filters);
		return count(connection, sql.toString(), params) > 0;
	}

	/**
	 * The condition narrowing current results: by item, group and the organizations of levels 2, 3
	 * and 4 as flagged (a parameter each, in that order, as computeAverage binds them), and by the
	 * filters.
	 */
	public static String buildCondition(boolean byItem, boolean byGroup, boolean byLevel2, boolean byLevel3,
			boolean byLevel4, Set<String> filters, Connection connection) {
		// Only the SQL is built here, and no value is bound. computeAverage must bind in this same
		// order: item, group, level 2, level 3, level 4, then the filters.
		StringBuilder sql = new StringBuilder();
		if (byItem)
			sql.append(" AND item_id = ?");
		if (byGroup)
			sql.append(" AND group_id = ?");
		if (byLevel2)
			sql.append(" AND org_level2 = ?");
		if (byLevel3)
			sql.append(" AND org_level3 = ?");
		if (byLevel4)
			sql.append(" AND org_level4 = ?");
		// A null or empty filter set adds no IN clause, so no filter values may be bound for it.
		appendIn(sql, "filter_code", filters);
		return sql.toString();
	}

	/**
	 * The detections in percent of the tests run among the current results recorded up to
	 * {@code until} that the condition (from buildCondition) selects; the given values are bound
	 * in the condition's order, the ones not given skipped. {@code none} where no test was run.
	 */
	public static Double computeAverage(Connection connection, Double none, String condition, String itemId,
			String groupId, String level2Id, String level3Id, String level4Id, Set<String> filters, Timestamp until)
			throws SQLException {
		List<Object> params = new ArrayList<Object>();
		// Each non-null value here must match a flag set in buildCondition. If a flag is set and
		// its value is null, a placeholder is left without a value.
		for (String value : new String[] { itemId, groupId, level2Id, level3Id, level4Id })
			if (value != null)
				params.add(value);
		if (filters != null)
			params.addAll(filters);
		// until is bound last because its placeholder follows the condition in the SQL.
		params.add(until);
		String sql = "SELECT SUM(test_count), SUM(detection_count) FROM tcc_test_results WHERE stat_week = 0"
				+ condition + " AND recorded_at <= ?";
		try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
			// If there is no row, or the test sum is zero, the result is none, which avoids
			// dividing by zero. SUM over no rows is SQL NULL, which getDouble reads as 0.
			if (!rs.next() || rs.getDouble(1) == 0.0D)
				return none;
			// For example, 200 tests with 30 detections give 30 / 200 * 100 = 15.0.
			return rs.getDouble(2) / rs.getDouble(1) * 100;
		}
	}

	private static void appendScope(StringBuilder sql, List<Object> params, String itemId, String groupId,
			String organizationId, int level, Set<String> filters) {
		if (itemId != null) {
			sql.append(" AND item_id = ?");
			params.add(itemId);
		}
		if (groupId != null) {
			sql.append(" AND group_id = ?");
			params.add(groupId);
		}
		if (organizationId != null) {
			// The level is written into the column name, not bound: level 3 gives "org_level3 =
			// ?". It must be 2, 3 or 4, the organization columns the results hold.
			sql.append(" AND org_level").append(level).append(" = ?");
			params.add(organizationId);
		}
		appendIn(sql, "filter_code", filters);
		// The filter values are added after all the others, matching the IN placeholders that
		// appendIn appended last. A null set binds nothing.
		if (filters != null)
			params.addAll(filters);
	}

	private static void appendIn(StringBuilder sql, String field, Set<String> values) {
		// An empty "IN ()" is invalid SQL, so no clause is added, and the set then does not narrow
		// the results.
		if (values == null || values.isEmpty())
			return;
		sql.append(" AND ").append(field).append(" IN (");
		// For example, three values give "IN (?, ?, ?)". Only the count matters here: every
		// placeholder is a member of the same IN, so the set's iteration order is free when
		// binding.
		for (int i = 0; i < values.size(); i++)
			sql.append(i == 0 ? "?" : ", ?");
		sql.append(')');
	}

	private static Set<String> strings(Connection connection, String sql, String... params) throws SQLException {
		Set<String> values = new HashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					values.add(rs.getString(1));
			}
		}
		return values;
	}

	private static long count(Connection connection, String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getLong(1) : 0;
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, List<Object> params) throws SQLException {
		// setObject lets the driver pick the SQL type from each value's Java class, such as
		// String, Integer or Timestamp. The caller closes the statement.
		PreparedStatement ps = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++)
			ps.setObject(i + 1, params.get(i));
		return ps;
	}
}
