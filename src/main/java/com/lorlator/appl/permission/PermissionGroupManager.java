package com.lorlator.appl.permission;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * The permission groups of the application and the organizations each holds (table
 * permission_group_organizations).
 */
public class PermissionGroupManager {

	private final ContextManager context;

	public PermissionGroupManager(ContextManager context) {
		this.context = context;
	}

	/** The permission group of the given id. */
	public Group getGroup(String groupId) {
		return new Group(groupId);
	}

	/** Whether a permission group holds the organization. */
	public boolean isOrganizationAssigned(Connection connection, String orgId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM permission_group_organizations WHERE org_id = ?")) {
			ps.setString(1, orgId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A permission group. */
	public final class Group {

		private final String id;

		Group(String id) {
			this.id = id;
		}

		/** The organizations the group holds, read now. */
		public Organizations getOrganizations() {
			Set<String> ids = new HashSet<>();
			Connection connection = context.getConnection();
			try (PreparedStatement ps = connection.prepareStatement("SELECT org_id FROM permission_group_organizations WHERE group_id = ?")) {
				ps.setString(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						ids.add(rs.getString(1));
					}
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			} finally {
				context.releaseConnection(connection);
			}
			return new Organizations(ids);
		}
	}

	/** The organizations of a permission group. */
	public static final class Organizations {

		private final Set<String> ids;

		Organizations(Set<String> ids) {
			this.ids = ids;
		}

		public boolean includes(String orgId) {
			return ids.contains(orgId);
		}
	}
}
