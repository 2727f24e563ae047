package com.lorlator.appl.permission.mapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the permission mappings (the targets mapped onto sets of users): their names by key.
 */
public final class PermissionMapper {

	private PermissionMapper() {
	}

	/** The names of the mappings of the given keys, by key, in the order of the keys; unknown keys are left out. */
	public static Map<String, String> loadNames(Connection connection, List<String> keys) {
		Map<String, String> names = new LinkedHashMap<>();
		// Returns at once for no keys, because "IN ()" is not valid SQL.
		if (keys == null || keys.isEmpty()) {
			return names;
		}
		// One placeholder per key, so the keys are bound as parameters and never written into the
		// SQL. Three keys give "IN (?, ?, ?)".
		String sql = "SELECT mapping_key, name FROM permission_mappings WHERE mapping_key IN (" + String.join(", ", Collections.nCopies(keys.size(), "?")) + ")";
		Map<String, String> found = new LinkedHashMap<>();
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < keys.size(); i++) {
				statement.setString(i + 1, keys.get(i));
			}
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					found.put(rows.getString(1), rows.getString(2));
				}
			}
		} catch (SQLException e) {
			// The SQL failure is rethrown unchecked, with its cause kept.
			throw new IllegalStateException("The permission mappings can't be read: " + e.getMessage(), e);
		}
		// Rows come back in the database's order. Walking the keys again puts the names in key
		// order and leaves out keys with no row.
		for (String key : keys) {
			if (found.containsKey(key)) {
				names.put(key, found.get(key));
			}
		}
		return names;
	}
}
