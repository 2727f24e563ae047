/*
 * Reads the learning types from table learning_types with one query per call and returns them as a
 * map from type id to name; the caller's connection stays open.
 */
package com.lorlator.appl.filter;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The learning types the catalog filters by.
 */
public final class FilterRecord {

	private static final String SELECT_TYPES = "SELECT type_id, name FROM learning_types";

	private FilterRecord() {
	}

	/** The names of the learning types by type id. */
	public static Map<String, String> loadTypeNames(Connection connection, ContextManager contextManager) throws SQLException {
		Map<String, String> names = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_TYPES);
				ResultSet rs = ps.executeQuery()) {
			// A type id found twice keeps its last row's name, and an empty table gives an empty
			// map.
			while (rs.next())
				names.put(rs.getString(1), rs.getString(2));
		}
		return names;
	}
}
