/*
 * Looks up enrollment policies in two ways: a single policy code by name, or the settings for a
 * list of codes. findPolicies runs one query per code and left-joins the settings table, so a
 * policy without a settings row is still returned. SQL failures are rethrown as RuntimeException.
 */
package com.lorlator.dao.appl.catalog.policy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import com.lorlator.appl.catalog.policy.PolicySettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
				// Only the first row is read. The query has no ORDER BY, so if several policies
				// share the name, which code comes back depends on the database's row order.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The settings of the named policies that exist, by policy code. */
	public Map<String, PolicySettings> findPolicies(List<String> policyCodes) {
		Map<String, PolicySettings> policies = new LinkedHashMap<String, PolicySettings>();
		for (String code : policyCodes) {
			try (PreparedStatement ps = connection.prepareStatement(
					"SELECT p.policy_code, s.satisfied FROM enrollment_policy p LEFT JOIN enrollment_policy_settings s ON s.policy_code = p.policy_code WHERE p.policy_code = ?")) {
				ps.setString(1, code);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						PolicySettings settings = new PolicySettings(rs.getString(1));
						// When there is no settings row, the left join yields NULL, which
						// getBoolean reads as false.
						settings.setSatisfied(rs.getBoolean(2));
						policies.put(settings.getPolicyCode(), settings);
					}
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return policies;
	}
}
