package com.lorlator.dao.appl.permission;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The targets of a permission type in the permitted_object table. A rebuild drops the targets
 * held by users that no longer exist and, unless inactive users are included, those of users
 * that are not active.
 */
public class PermissionTargetDao {

	private static final String DELETE_ORPHANS = "DELETE FROM permitted_object WHERE object_type = ? "
			+ "AND NOT EXISTS (SELECT 1 FROM users u WHERE u.user_id = permitted_object.user_id)";

	/**
	 * Users who are missing entirely are left to DELETE_ORPHANS; this only matches users who exist
	 * with a status other than active.
	 */
	private static final String DELETE_INACTIVE = "DELETE FROM permitted_object WHERE object_type = ? "
			+ "AND EXISTS (SELECT 1 FROM users u WHERE u.user_id = permitted_object.user_id AND u.status <> ?)";

	private final Connection connection;

	public PermissionTargetDao(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * Rebuilds the targets of the type; returns the number of targets dropped.
	 */
	public int rebuildTargets(final ObjectType type, final boolean includeInactive) {
		try {
			int dropped;
			// The two deletes match disjoint rows (missing users versus existing ones), so adding
			// their counts counts each dropped target once.
			try (PreparedStatement ps = connection.prepareStatement(DELETE_ORPHANS)) {
				ps.setString(1, type.getCode());
				dropped = ps.executeUpdate();
			}
			// With includeInactive, targets of existing but inactive users are kept.
			if (!includeInactive) {
				try (PreparedStatement ps = connection.prepareStatement(DELETE_INACTIVE)) {
					ps.setString(1, type.getCode());
					ps.setInt(2, UserStatus.ACTIVE.getCode());
					dropped += ps.executeUpdate();
				}
			}
			return dropped;
		} catch (final SQLException e) {
			throw new IllegalStateException("The targets of " + type + " could not be rebuilt: " + e.getMessage(), e);
		}
	}
}
