package com.lorlator.dao.appl.catalog.policy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds enrollment policies (table enrollment_policy) by their name.
 */
public class PolicyLookup {

	private static final String SELECT_CODE = "SELECT policy_code FROM enrollment_policy WHERE name = ?";

	private final Connection connection;

	public PolicyLookup(Connection connection) {
		this.connection = connection;
	}

	/** The code of the policy of that name, or null where none has it. */
	public String findCodeByName(String name) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_CODE)) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
