/*
 * Reads and deletes rows of enrollment_policy_entry over a connection the caller supplies. It
 * lists a policy's entries sorted by module id, finds the code of a policy that covers a module,
 * and deletes every entry of a policy. Each method prepares its own statement and closes it with
 * try-with-resources, leaving the connection open. Any SQLException is wrapped in a
 * RuntimeException.
 */
package com.lorlator.appl.catalog.policy;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A module an enrollment policy covers, with the number of enrollments it approves there
 * (table enrollment_policy_entry).
 */
public class PolicyEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String SELECT = "SELECT module_id, approval_limit FROM enrollment_policy_entry WHERE policy_code = ? ORDER BY module_id";
	private static final String SELECT_POLICY = "SELECT policy_code FROM enrollment_policy_entry WHERE module_id = ? ORDER BY policy_code";
	private static final String DELETE = "DELETE FROM enrollment_policy_entry WHERE policy_code = ?";

	private final String policyCode;
	private final String moduleId;
	private final int limit;

	public PolicyEntry(String policyCode, String moduleId, int limit) {
		this.policyCode = policyCode;
		this.moduleId = moduleId;
		this.limit = limit;
	}

	public String getPolicyCode() {
		return policyCode;
	}

	public String getModuleId() {
		return moduleId;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * A policy with no entry rows yields an empty list. Each entry takes the policyCode argument,
	 * not a value read from the row.
	 */
	public static List<PolicyEntry> listByPolicy(Connection connection, String policyCode) {
		List<PolicyEntry> entries = new ArrayList<PolicyEntry>();
		try (PreparedStatement ps = connection.prepareStatement(SELECT)) {
			ps.setString(1, policyCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					entries.add(new PolicyEntry(policyCode, rs.getString(1), rs.getInt(2)));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return entries;
	}

	/**
	 * Removes every entry row of the policy in one statement. A code with no rows changes nothing
	 * and raises no error.
	 */
	public static void deleteByPolicy(Connection connection, String policyCode) {
		try (PreparedStatement ps = connection.prepareStatement(DELETE)) {
			ps.setString(1, policyCode);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The code of the policy that covers the module (or course) of the given id, or null where none does. */
	public static String findPolicyCode(Connection connection, String moduleId) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_POLICY)) {
			ps.setString(1, moduleId);
			try (ResultSet rs = ps.executeQuery()) {
				// Where several policies cover the module, the ORDER BY makes the result the
				// policy code that sorts first in the database.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
