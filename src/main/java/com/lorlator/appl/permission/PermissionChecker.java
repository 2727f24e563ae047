package com.lorlator.appl.permission;

import com.lorlator.appl.permission.model.PermittedObject;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Grants, copies and revokes the permissions users hold on objects (the permitted_object table
 * the {@link PermittedObjectPool} reads), builds permission keys, and checks a user's
 * permissions through its pool.
 */
public class PermissionChecker {

	/** Permission level: the object may be seen. */
	private static final int LEVEL_VIEW = 1;

	private final PermittedObjectPool pool;
	/** The organization the checker works for: always accessible. */
	private final String ownOrganizationId;

	public PermissionChecker(final PermittedObjectPool pool, final String ownOrganizationId) {
		this.pool = pool;
		this.ownOrganizationId = ownOrganizationId;
	}

	// ------------------------------------------------------------------ keys

	/** The key of an object among the permissions: type code and id, e.g. "TEST_POOL:12". */
	public static String buildKey(final String typeCode, final Object id) {
		// Every key method below ends here, so keys built by any of them compare equal for the
		// same type code and id.
		return typeCode + ':' + id;
	}

	public static String buildTarget(final String typeCode, final Object id) {
		return buildKey(typeCode, id);
	}

	/**
	 * Uses the type's code, not its enum name, so keys match those built by buildKey with the
	 * code.
	 */
	public static String keyFor(final ObjectType type, final Object id) {
		return buildKey(type.getCode(), id);
	}

	public static String objectKey(final ObjectType type, final Object id) {
		return keyFor(type, id);
	}

	public static String resourceKey(final ObjectType type, final Object id) {
		return keyFor(type, id);
	}

	public static String getPermissionKey(final ObjectType type, final Object id) {
		return keyFor(type, id);
	}

	/** The permission name of a named object of the type: its key. */
	public static String buildPermissionName(final ObjectType type, final String name) {
		return keyFor(type, name);
	}

	// ------------------------------------------------------------------ granting

	/**
	 * Gives the user full (view and edit) permission on the object.
	 */
	public static void grant(final Connection connection, final String objectId, final ObjectType type, final String userId) {
		// The old row is deleted first, so granting twice leaves one row and a view-only row
		// becomes editable.
		try (PreparedStatement del = connection.prepareStatement("DELETE FROM permitted_object WHERE user_id = ? AND object_type = ? AND object_id = ?");
				PreparedStatement ins = connection.prepareStatement("INSERT INTO permitted_object (user_id, object_type, object_id, editable, direct, template) VALUES (?, ?, ?, TRUE, TRUE, FALSE)")) {
			del.setString(1, userId);
			del.setString(2, type.getCode());
			del.setString(3, objectId);
			del.executeUpdate();
			ins.setString(1, userId);
			ins.setString(2, type.getCode());
			ins.setString(3, objectId);
			ins.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void grantOwnerAccess(final Connection connection, final String objectId, final ObjectType type, final String ownerId) {
		grant(connection, objectId, type, ownerId);
	}

	public static void registerOwner(final Connection connection, final String objectId, final ObjectType type, final String ownerId) {
		grant(connection, objectId, type, ownerId);
	}

	public static void grantAccess(final Connection connection, final String objectId, final ObjectType type, final String holderId) {
		grant(connection, objectId, type, holderId);
	}

	public static void addPermission(final Connection connection, final String objectId, final ObjectType type, final String holderId) {
		grant(connection, objectId, type, holderId);
	}

	/**
	 * Gives everyone who holds a permission on one object the same permission on another.
	 */
	public static void copyPermissions(final Connection connection, final String fromId, final ObjectType type, final String toId) {
		// Each holder's editable, direct and template flags are copied unchanged. NOT EXISTS skips
		// a user who already has a row on the target, so that row keeps its flags and running this
		// twice adds nothing.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO permitted_object (user_id, object_type, object_id, editable, direct, template) "
				+ "SELECT p.user_id, p.object_type, ?, p.editable, p.direct, p.template FROM permitted_object p WHERE p.object_type = ? AND p.object_id = ? "
				+ "AND NOT EXISTS (SELECT 1 FROM permitted_object q WHERE q.user_id = p.user_id AND q.object_type = p.object_type AND q.object_id = ?)")) {
			ps.setString(1, toId);
			ps.setString(2, type.getCode());
			ps.setString(3, fromId);
			ps.setString(4, toId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new object takes the permissions of the object it is placed in. */
	public static void inheritPermissions(final Connection connection, final String objectId, final ObjectType type, final String parentId) {
		// The parent is the source and the new object the target, the reverse of this method's
		// argument order.
		copyPermissions(connection, parentId, type, objectId);
	}

	/**
	 * Gives the object the permission template of the name (table object_permission_templates, at view level) and the
	 * user full permission on it; a name no active template has is refused.
	 */
	public static void applyTemplate(final Connection connection, final String templateName, final String objectId, final String userId,
			final ObjectType type) throws SQLException {
		String templateId = null;
		// Only an active, undeleted template of the name is used; if several match, the first row
		// returned wins.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT template_id FROM permission_templates WHERE name = ? AND active = TRUE AND deleted = FALSE")) {
			ps.setString(1, templateName);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					templateId = rs.getString(1);
				}
			}
		}
		// Checked before anything is written, so an unknown name leaves the object's permissions
		// as they were.
		if (templateId == null) {
			throw new IllegalArgumentException("No permission template " + templateName);
		}
		// REPLACE overwrites an existing row with the same unique key instead of failing; the
		// level written is always view.
		try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO object_permission_templates"
				+ " (object_type, object_id, access_level, template_id) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, type.getCode());
			ps.setString(2, objectId);
			ps.setInt(3, LEVEL_VIEW);
			ps.setString(4, templateId);
			ps.executeUpdate();
		}
		// The user's full permission is written only after the template row is stored.
		grant(connection, objectId, type, userId);
	}

	/** Removes every permission on the object. */
	public static void revokeAll(final Connection connection, final String objectId, final ObjectType type) throws SQLException {
		// Throws SQLException, where most other writers here wrap it unchecked.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM permitted_object WHERE object_type = ? AND object_id = ?")) {
			ps.setString(1, type.getCode());
			ps.setString(2, objectId);
			ps.executeUpdate();
		}
	}

	/** Whether anybody holds a permission on the object. */
	public static boolean hasPermissions(final Connection connection, final String objectId, final ObjectType type) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM permitted_object WHERE object_type = ? AND object_id = ?")) {
			ps.setString(1, type.getCode());
			ps.setString(2, objectId);
			try (ResultSet rs = ps.executeQuery()) {
				// True on the first row found; no count is taken.
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ checking

	/**
	 * Whether the user holds the permission on the object: level 1 to see it, any higher
	 * level to change it.
	 */
	public boolean hasPermission(final String objectId, final ObjectType type, final int level) {
		// Any level up to 1, including 0 or below, checks view; 2 and above checks edit.
		return level <= LEVEL_VIEW ? pool.isPermitted(type, objectId) : pool.isEditable(type, objectId);
	}

	public boolean isPermitted(final ObjectType type, final String objectId) {
		return pool.isPermitted(type, objectId);
	}

	/** The user's access to the named object of the type: whether it may be seen and changed. */
	public AccessFlags checkAccess(final Connection connection, final String name, final ObjectType type) {
		// The name is looked up as an object id in the pool.
		return new AccessFlags(pool.isPermitted(type, name), pool.isEditable(type, name));
	}

	public Set<String> getPermittedIds(final ObjectType type) {
		return pool.getPermittedIds(type);
	}

	public String getPermittedIdList(final ObjectType type) {
		return pool.getIdList(type);
	}

	// ------------------------------------------------------------------ named objects

	/** Reads afresh the names of the objects of the type the user holds a permission on. */
	public Set<String> loadPermittedNames(final Connection connection, final ObjectType type) {
		final Set<String> names = new LinkedHashSet<String>();
		// Reads the database rather than the pool, so rows written since the pool was filled show;
		// with no ORDER BY, the order is the database's.
		try (PreparedStatement ps = connection.prepareStatement("SELECT object_id FROM permitted_object WHERE user_id = ? AND object_type = ?")) {
			ps.setString(1, pool.getUserId());
			ps.setString(2, type.getCode());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}

	/** Takes the names given as those of the objects of the type the user may see. */
	public void setPermittedNames(final ObjectType type, final Set<String> names) {
		// Goes to the pool only; the database is not written here.
		pool.setPermitted(type, names);
	}

	public Set<String> getPermittedNames(final Connection connection, final ObjectType type) {
		// Reads the pool, not the database, unlike loadPermittedNames.
		return pool.getPermittedIds(type);
	}

	/** Whether the user may see the named object of the type. */
	public boolean isPermitted(final Connection connection, final String name, final ObjectType type) {
		return pool.isPermitted(type, name);
	}

	/** Whether the user may change the named object of the type. */
	public boolean canManage(final Connection connection, final String name, final ObjectType type) {
		return pool.isEditable(type, name);
	}

	/** Whether the organization given is the checker's own or one the user may see. */
	public boolean isAccessible(final String organizationId) {
		// A null id is never accessible, even if the own organization id is null.
		return organizationId != null && (organizationId.equals(ownOrganizationId) || pool.isPermitted(ObjectType.ORGANIZATION, organizationId));
	}

	// ------------------------------------------------------------------ attributes

	/**
	 * The user's permissions on the objects of the type as the pool holds them: the keys of those the user may see, and
	 * (where editable) the keys of those the user may change.
	 */
	public PermissionAttributes loadAttributes(final PermittedObjectPool permitted, final Connection connection, final ObjectType type,
			final boolean editable) {
		final java.util.Map<String, String> visible = new java.util.HashMap<String, String>();
		final java.util.Map<String, String> changeable = new java.util.HashMap<String, String>();
		// Each key maps to itself; with editable false the overrides stay empty whatever the pool
		// says.
		for (final String id : permitted.getPermittedIds(type)) {
			final String key = buildKey(type.getCode(), id);
			visible.put(key, key);
			if (editable && permitted.isEditable(type, id)) {
				changeable.put(key, key);
			}
		}
		final PermissionAttributes attributes = new PermissionAttributes();
		attributes.setAttributes(visible);
		attributes.setOverrides(changeable);
		return attributes;
	}

	/** As {@link #loadAttributes}; a permission on a pool covers the pools below it, which the callers check by walking up. */
	public PermissionAttributes loadAttributesExtended(final PermittedObjectPool permitted, final Connection connection,
			final ObjectType type, final boolean editable, final boolean descendants) {
		// The descendants flag does not change the result here.
		return loadAttributes(permitted, connection, type, editable);
	}

	/**
	 * Stores the holders of the grant as the permissions of the object, in place of those it had.
	 */
	public static void apply(final Connection connection, final String objectId, final ObjectType type,
			final PermissionGrant grant) throws SQLException {
		// Existing permissions go first, so a holder missing from the grant loses access; an empty
		// grant leaves nobody with any.
		revokeAll(connection, objectId, type);
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO permitted_object (user_id, object_type, object_id, editable, direct, template) VALUES (?, ?, ?, ?, TRUE, FALSE)")) {
			for (final Map.Entry<PermittedObject, Boolean> holder : grant.getPermittedObjects().entrySet()) {
				ps.setString(1, holder.getKey().getHolderId());
				ps.setString(2, type.getCode());
				ps.setString(3, objectId);
				// The map's value is the editable flag of that holder.
				ps.setBoolean(4, holder.getValue());
				ps.executeUpdate();
			}
		}
	}

	/** Throws where the user lacks the permission of the level on the object (1 to see it, higher to change it). */
	public void checkAccess(final Connection connection, final String objectId, final ObjectType type, final int level) throws PermissionDeniedException {
		if (!hasPermission(objectId, type, level)) {
			// The first argument is passed as null; the type code and id name the object refused.
			throw new PermissionDeniedException(null, type.getCode(), objectId);
		}
	}

	/** Gives each of the holders (their ids, comma-separated) access to the object of the type. */
	public static void savePermissions(final Connection connection, final String objectId, final ObjectType type, final String holderIds) {
		// Blank entries and spaces are skipped, e.g. "a, ,b " grants a and b; a holder given twice
		// still has one row, as grant replaces it. holderIds must not be null.
		for (final String holderId : holderIds.split(",")) {
			if (!holderId.trim().isEmpty()) {
				grant(connection, objectId, type, holderId.trim());
			}
		}
	}

	/** Removes every permission on the object of the type. */
	public static void deletePermissions(final PermissionDao dao, final String objectId, final ObjectType type) {
		dao.deleteObject(type, objectId);
	}
}
