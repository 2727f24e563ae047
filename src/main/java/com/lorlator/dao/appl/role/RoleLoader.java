package com.lorlator.dao.appl.role;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the roles of the application: the name and title of each.
 */
public class RoleLoader {

	private static final String SELECT_ROLES = "SELECT role_name, title FROM roles ORDER BY role_name";

	private final Connection connection;

	public RoleLoader(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	/** The titles of the roles, by role name. */
	public Map<String, String> loadRoles() throws SQLException {
		// The map keeps the role_name order of the query. A repeated name keeps its first place
		// but takes the last title read.
		Map<String, String> roles = new LinkedHashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT_ROLES);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				roles.put(rs.getString(1), rs.getString(2));
			}
		}
		return roles;
	}
}
