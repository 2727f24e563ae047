package com.lorlator.dao.appl.rows;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The permissions users hold on objects (the permitted_object table).
 */
public class AccessDao {

	/**
	 * Works over the whole table and removes every row whose user_id has no matching user.
	 */
	private static final String DELETE_ORPHANS = "DELETE FROM permitted_object "
			+ "WHERE NOT EXISTS (SELECT 1 FROM users u WHERE u.user_id = permitted_object.user_id)";

	private static final String FIND_ASSIGNEES = "SELECT DISTINCT p.user_id FROM permitted_object p WHERE p.object_id = ?";

	/**
	 * Only this form has parameter 2, so the setInt below must stay tied to includeInactive.
	 */
	private static final String FIND_ACTIVE_ASSIGNEES = FIND_ASSIGNEES
			+ " AND EXISTS (SELECT 1 FROM users u WHERE u.user_id = p.user_id AND u.status = ?)";

	private final Connection connection;
	private final ContextManager context;

	/**
	 * With this constructor the context is null.
	 */
	public AccessDao(final Connection connection) {
		this(connection, null);
	}

	public AccessDao(final Connection connection, final ContextManager context) {
		this.connection = connection;
		this.context = context;
	}

	/**
	 * Drops the permissions of users that no longer exist; returns how many were dropped.
	 */
	public int cleanUp() throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(DELETE_ORPHANS)) {
			return ps.executeUpdate();
		}
	}

	/**
	 * The users holding a permission on the object; users that are not active are left out unless
	 * inactive ones are included.
	 */
	public Set<String> findAssignees(final String objectId, final boolean includeInactive) {
		// DISTINCT already drops duplicates; the linked set keeps the order the rows come back in.
		final Set<String> userIds = new LinkedHashSet<String>();
		// The statement chosen here and the parameters bound below must agree.
		try (PreparedStatement ps = connection.prepareStatement(includeInactive ? FIND_ASSIGNEES : FIND_ACTIVE_ASSIGNEES)) {
			ps.setString(1, objectId);
			if (!includeInactive) {
				ps.setInt(2, UserStatus.ACTIVE.getCode());
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					userIds.add(rs.getString(1));
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("The assignees of " + objectId + " could not be read: " + e.getMessage(), e);
		}
		return userIds;
	}

	/**
	 * Whether two labels name the same thing: equal but for case and surrounding blanks; blank ones match.
	 */
	public boolean matches(final String first, final String second) {
		// trimToEmpty turns null into "". So null, empty and all-blank labels match each other,
		// and " Math " matches "math".
		return StringUtils.trimToEmpty(first).equalsIgnoreCase(StringUtils.trimToEmpty(second));
	}

	/** Whether the object has an access list of its own, so that only users it permits may see it. */
	public boolean isControlled(final String objectId, final com.lorlator.objects.ObjectType type) {
		return com.lorlator.appl.permission.PermissionManager.hasRecord(connection, objectId, type);
	}

	/** The organizations (departments) of the user: the user's own and those the user is assigned to. */
	public Set<String> getDepartmentIds(final String userId) {
		final Set<String> ids = new LinkedHashSet<String>();
		// UNION drops duplicates, so a department that is both the user's own and assigned appears
		// once. A null own organization is left out.
		try (PreparedStatement ps = connection.prepareStatement("SELECT organization_id FROM users WHERE user_id = ? AND organization_id IS NOT NULL"
				+ " UNION SELECT org_id FROM user_organizations WHERE user_id = ?")) {
			ps.setString(1, userId);
			ps.setString(2, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("The departments of " + userId + " could not be read: " + e.getMessage(), e);
		}
		return ids;
	}

	/** Whether a user of that id or login name exists. */
	public boolean userExists(final String user) {
		// True where either the id or the login name matches.
		return !findUserKeys(user).isEmpty();
	}

	/** The ids of the users of that id or login name. */
	public java.util.List<String> findUserKeys(final String user) {
		final java.util.List<String> keys = new java.util.ArrayList<String>();
		// One value can match two users, one by id and another by login name; both are returned,
		// ordered by user_id.
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM users WHERE user_id = ? OR login_name = ? ORDER BY user_id")) {
			ps.setString(1, user);
			ps.setString(2, user);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return keys;
	}

	/** The name of the user of that id; null where there is none. */
	public com.lorlator.appl.user.name.UserName getUserName(final String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id, first_name, last_name FROM users WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new com.lorlator.appl.user.name.UserName(rs.getString(1), rs.getString(2), rs.getString(3)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ids of the users whose transcripts the reviewer sees without the review policy (table review_exempt_user). */
	public Set<String> loadExemptUserIds(final String reviewerId) {
		// A hash set, so the ids come back in no set order.
		final Set<String> ids = new java.util.HashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM review_exempt_user WHERE reviewer_id = ?")) {
			ps.setString(1, reviewerId);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
