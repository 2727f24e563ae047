package com.lorlator.dao.competency;

import com.lorlator.selection.GrantEntry;
import com.lorlator.util.PeriodUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the competencies users hold (table competency_grants), optionally only the grants made
 * from given records (sessions, courses).
 */
public class GrantQueryDao {

	private final Connection connection;
	/**
	 * Null means no restriction. An empty list, left by restrictTo when every key was null,
	 * matches nothing.
	 */
	private List<String> sourceKeys;

	public GrantQueryDao(Connection connection) {
		this.connection = connection;
	}

	/** From now on reads only the grants made from the given records. */
	public void restrictTo(String[] sourceKeys) {
		this.sourceKeys = new ArrayList<>();
		for (String key : sourceKeys) {
			// Null keys are dropped, so an array of only nulls makes loadLookups return no grants.
			if (key != null) {
				this.sourceKeys.add(key);
			}
		}
	}

	/** The competencies each of the users holds, of those given (all, where none are given), by user id. */
	public Map<String, CourseLookup> loadLookups(Set<String> competencyIds, Set<String> userIds) {
		Map<String, CourseLookup> lookups = new HashMap<>();
		// No users, no query: no lookups can come back, and an empty IN () is not valid SQL.
		if (userIds.isEmpty()) {
			return lookups;
		}
		StringBuilder sql = new StringBuilder("SELECT competency_id, user_id, grant_id, grant_date, validity, grant_value, validity_unit, source "
				+ "FROM competency_grants WHERE revoked = FALSE");
		List<String> parameters = new ArrayList<>();
		// Parameters are added in placeholder order: users first, then competencies, then source
		// keys.
		in(sql, parameters, "user_id", userIds);
		// An empty competency set means no competency filter, not "match none".
		if (!competencyIds.isEmpty()) {
			in(sql, parameters, "competency_id", competencyIds);
		}
		if (sourceKeys != null) {
			// A restriction without keys matches nothing, so the method returns before building an
			// empty IN ().
			if (sourceKeys.isEmpty()) {
				return lookups;
			}
			in(sql, parameters, "source_key", sourceKeys);
		}
		// Ordering by grant date lets CourseLookup.add keep each user's latest grant of a
		// competency.
		sql.append(" ORDER BY grant_date");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setString(i + 1, parameters.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A null unit stays null. Any other value must be a name PeriodUnit.valueOf
					// accepts.
					String unit = rs.getString(7);
					lookups.computeIfAbsent(rs.getString(2), user -> new CourseLookup()).add(new GrantEntry(rs.getString(1),
							rs.getString(2), rs.getString(3), rs.getTimestamp(4), rs.getInt(5), rs.getString(6),
							unit == null ? null : PeriodUnit.valueOf(unit)).withSource(rs.getString(8)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return lookups;
	}

	private static void in(StringBuilder sql, List<String> parameters, String column, Collection<String> values) {
		// Two values give " AND user_id IN (?, ?)". Callers check for empty collections first,
		// because an empty one would give "IN ()".
		sql.append(" AND ").append(column).append(" IN (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
		parameters.addAll(values);
	}

	/** The latest grant time of each competency the user holds from each of the given courses (granted by asOf, where given), by course and competency. */
	public Map<String, Map<String, Timestamp>> loadGrantTimes(Timestamp asOf, Set<String> courseIds, String userId) {
		Map<String, Map<String, Timestamp>> times = new HashMap<>();
		if (courseIds.isEmpty()) {
			return times;
		}
		// The user id is the first parameter. Course ids are matched against source_key.
		StringBuilder sql = new StringBuilder("SELECT source_key, competency_id, MAX(grant_date) FROM competency_grants WHERE revoked = FALSE AND user_id = ?");
		List<String> parameters = new ArrayList<>();
		parameters.add(userId);
		in(sql, parameters, "source_key", courseIds);
		if (asOf != null) {
			sql.append(" AND grant_date <= ?");
		}
		// MAX per course and competency gives one time per pair: the latest grant, and not later
		// than asOf when asOf is given.
		sql.append(" GROUP BY source_key, competency_id");
		try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setString(i + 1, parameters.get(i));
			}
			if (asOf != null) {
				// The timestamp is bound last, after every string parameter, to match "grant_date
				// <= ?" placed after the IN list.
				ps.setTimestamp(parameters.size() + 1, asOf);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					times.computeIfAbsent(rs.getString(1), course -> new HashMap<>()).put(rs.getString(2), rs.getTimestamp(3));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return times;
	}

	/** Ends the run of the dao: the restriction to source keys it kept is dropped. */
	public void flush() {
		// After this, loadLookups reads grants from all sources again until restrictTo is called.
		sourceKeys = null;
	}
}
