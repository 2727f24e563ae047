package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the attribute values of a session (table session_attribute_values), by attribute id.
 */
public class SessionValueDao {

	private final Connection connection;

	public SessionValueDao(Connection connection) {
		this.connection = connection;
	}

	/** The values the owner (session) holds for the given action, by attribute id. */
	public Map<String, String> loadValues(String ownerId, String actionType) {
		// A session with no values for the action gives an empty map, never null. The error
		// message names the owner so a failed read can be traced.
		Map<String, String> values = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT attribute_id, attribute_value FROM session_attribute_values"
				+ " WHERE owner_id = ? AND action_type = ?")) {
			ps.setString(1, ownerId);
			ps.setString(2, actionType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The attribute values of " + ownerId + " can't be read", e);
		}
		return values;
	}
}
