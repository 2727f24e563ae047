/*
 * Static access to the one settings flag of a policy, satisfied: load reads it, insert creates the
 * row with satisfied false, and delete removes it. The class holds no state, so each call works
 * only through the connection it is given. SQL errors are rethrown as RuntimeException.
 */
package com.lorlator.dao.appl.catalog.policy;

import com.lorlator.appl.catalog.policy.PolicySettings;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the settings row of an enrollment policy (table enrollment_policy_settings).
 */
public final class SettingsDao {

	private static final String SELECT = "SELECT satisfied FROM enrollment_policy_settings WHERE policy_code = ?";
	private static final String INSERT = "INSERT INTO enrollment_policy_settings (policy_code, satisfied) VALUES (?, ?)";
	private static final String DELETE = "DELETE FROM enrollment_policy_settings WHERE policy_code = ?";

	private SettingsDao() {
	}

	/** The settings of the policy, or null where it has none. */
	public static PolicySettings load(ContextManager context, Connection connection, String policyCode) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT)) {
			ps.setString(1, policyCode);
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row is reported as null rather than as a default object, so callers
				// must check for null.
				if (!rs.next()) {
					return null;
				}
				PolicySettings settings = new PolicySettings(policyCode);
				settings.setSatisfied(rs.getBoolean(1));
				return settings;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds the settings row of a new policy, nothing satisfied yet. */
	public static void insert(Connection connection, String policyCode) {
		try (PreparedStatement ps = connection.prepareStatement(INSERT)) {
			ps.setString(1, policyCode);
			// A new policy starts unsatisfied, so a later load of it returns settings with
			// satisfied false.
			ps.setBoolean(2, false);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes all settings rows of the code. If there are none, this is not an error.
	 */
	public static void delete(Connection connection, String policyCode) {
		try (PreparedStatement ps = connection.prepareStatement(DELETE)) {
			ps.setString(1, policyCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
