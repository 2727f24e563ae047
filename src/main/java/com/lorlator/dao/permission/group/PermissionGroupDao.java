package com.lorlator.dao.permission.group;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes which permission group an organization belongs to (table permission_group_organizations).
 */
public final class PermissionGroupDao {

	private PermissionGroupDao() {
	}

	/** Moves the organization into the given group. */
	public static void transfer(ContextManager context, Connection connection, String groupId, String orgId) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE permission_group_organizations SET group_id = ? WHERE org_id = ?")) {
			ps.setString(1, groupId);
			ps.setString(2, orgId);
			// An organization with no row in the table is not added; the update changes nothing
			// and raises no error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
