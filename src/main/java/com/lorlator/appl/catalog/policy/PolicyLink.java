package com.lorlator.appl.catalog.policy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The links an enrollment policy or one of its sections holds to catalog items (table
 * enrollment_policy_link, by the id of the policy or section that owns them).
 */
public final class PolicyLink {

	private static final String DELETE = "DELETE FROM enrollment_policy_link WHERE owner_id = ?";

	private PolicyLink() {
	}

	/** Drops the links the policy or section of the given id owns. */
	public static void deleteLinks(Connection connection, String ownerId) {
		try (PreparedStatement ps = connection.prepareStatement(DELETE)) {
			ps.setString(1, ownerId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This drops only the links whose owner id is the code itself. Links owned by the policy's
	 * sections stay.
	 */
	public static void deleteByPolicy(Connection connection, String policyCode) {
		deleteLinks(connection, policyCode);
	}
}
