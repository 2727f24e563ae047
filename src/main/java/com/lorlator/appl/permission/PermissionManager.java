package com.lorlator.appl.permission;

import com.lorlator.core.UserSession;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The permissions of the pooled objects (test pools, question pools, catalogs): the access lists a
 * new object takes over from its folder, and the objects a session's user may work on.
 * A permission's object id is the type's code followed by the object's number.
 */
public final class PermissionManager {

	private final UserSession session;

	public PermissionManager(final UserSession session) {
		this.session = session;
	}

	/** The permission id of the object of the given type code and number. */
	public static String targetId(final String code, final int id) {
		return code + id;
	}

	/** Gives the object targetId (of the given type) the access list of the folder folderId. */
	public static void inheritPermissions(final Connection conn, final String targetId, final ObjectType type, final String folderId) {
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO permissions (object_type, object_id, access_level, criteria, "
				+ "template_id, kind) SELECT ?, ?, access_level, criteria, template_id, kind FROM permissions WHERE object_id = ?")) {
			ps.setString(1, type.getCode());
			ps.setString(2, targetId);
			ps.setString(3, folderId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ids of the objects of the type the user may work on: read them (access 1) or edit them (2 and up). */
	public List<String> fetchIds(final Connection conn, final ObjectType type, final int access) {
		final List<String> ids = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT object_id FROM permitted_object WHERE user_id = ? AND object_type = ?" + (access >= 2 ? " AND editable" : ""))) {
			ps.setString(1, session.getUserId());
			ps.setString(2, type.getCode());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/** The ids as a map of each id to itself, added to the given map (a new one where null). */
	public Map<String, String> buildMap(final Map<String, String> into, final Collection<String> ids) {
		final Map<String, String> map = into == null ? new HashMap<>() : into;
		for (final String id : ids) {
			map.put(id, id);
		}
		return map;
	}

	/** The permissions of the session's user on the objects of the type: those assigned, and with editable those held for editing. */
	public PermissionMaps resolve(final PermittedObjectPool pool, final Connection conn, final ObjectType type, final boolean editable) {
		return new PermissionMaps(buildMap(null, fetchIds(conn, type, 1)), buildMap(null, editable ? fetchIds(conn, type, 2) : new ArrayList<String>()));
	}

	/** Whether the session's user holds the access on the object of the type, given by its key (type code, ':', id). */
	public boolean hasPermission(final Connection conn, final String key, final ObjectType type, final int access) {
		final String prefix = type.getCode() + ':';
		return fetchIds(conn, type, access).contains(key.startsWith(prefix) ? type.getCode() + key.substring(prefix.length()) : key);
	}

	/** Gives each object of the entries (key and type) its own permission, where it has none. */
	public static void apply(final com.lorlator.dao.appl.permission.PermissionDao dao, final List<com.lorlator.util.Pair<String, ObjectType>> entries) {
		for (final com.lorlator.util.Pair<String, ObjectType> entry : entries) {
			dao.grantTreeNodePermission(entry.second, java.util.Collections.singletonList(entry.first));
		}
	}

	/** Lets the user work on the object of the type (read access), where it may not yet. */
	public static void grant(final Connection conn, final String objectId, final ObjectType type, final String userId) {
		try (PreparedStatement ps = conn.prepareStatement("INSERT IGNORE INTO permitted_object (user_id, object_type, object_id) VALUES (?, ?, ?)")) {
			ps.setString(1, userId);
			ps.setString(2, type.getCode());
			ps.setString(3, objectId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key of the object of the type and number that permissions are looked up by (type code, ':', number). */
	public static String objectKey(final ObjectType type, final int id) {
		return type.getCode() + ":" + id;
	}

	/** The read permission of the session's user on the object of the type, given by its key; granted where the user holds it. */
	public ObjectPermission getPermission(final Connection conn, final String key, final ObjectType type) {
		final boolean granted = hasPermission(conn, key, type, 1);
		return new ObjectPermission(Integer.parseInt(key.substring(key.indexOf(':') + 1)), key, type, granted ? "1" : null, null);
	}

	/** Whether the object has an access list of its own. */
	public static boolean hasRecord(final Connection conn, final String objectId, final ObjectType type) {
		try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM permissions WHERE object_type = ? AND object_id = ?")) {
			ps.setString(1, type.getCode());
			ps.setString(2, objectId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the object an access list of its own: read access (level 1), no criteria yet. */
	public static void createRecord(final Connection conn, final PermissionedObject object) {
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO permissions (object_type, object_id, access_level) VALUES (?, ?, 1)")) {
			ps.setString(1, object.getObjectType().getCode());
			ps.setString(2, object.getObjectId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the access lists of the objects (key and type) at every level. */
	public static void removeRecords(final com.lorlator.dao.appl.permission.PermissionDao dao, final List<com.lorlator.util.Pair<String, ObjectType>> entries) {
		for (final com.lorlator.util.Pair<String, ObjectType> entry : entries) {
			for (int level = 1; level <= 3; level++) {
				dao.delete(entry.second, level, java.util.Collections.singletonList(entry.first));
			}
		}
	}

	/** Fails where the session's user does not hold the access on the object. */
	public void checkPermission(final Connection conn, final String objectId, final ObjectType type, final int access) {
		if (!fetchIds(conn, type, access).contains(objectId)) {
			throw new PermissionDeniedException(session.getUserId(), type.getCode(), objectId);
		}
	}

	/** Gives the object toId the access list of fromId, and the user access to it. */
	public static void copyPermissions(final Connection conn, final String fromId, final String toId, final String userId, final ObjectType type) {
		inheritPermissions(conn, toId, type, fromId);
		grant(conn, toId, type, userId);
	}

	/** The ids of the active permission templates (table permission_templates), by name. */
	public static List<String> loadPermissions(final Connection conn) {
		final List<String> ids = new java.util.ArrayList<String>();
		try (java.sql.PreparedStatement ps = conn.prepareStatement(
				"SELECT template_id FROM permission_templates WHERE active = TRUE AND deleted = FALSE ORDER BY name, template_id");
				java.sql.ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		} catch (final java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/** Those of the permission templates the pool permits (of the given type; templates where none is given). */
	public static List<String> filterPermitted(final List<String> ids, final PermittedObjectPool pool, final ObjectType type) {
		final List<String> permitted = new java.util.ArrayList<String>();
		for (final String id : ids) {
			if (pool.isPermitted(type == null ? ObjectType.PERMISSION_TEMPLATE_SETUP : type, id)) {
				permitted.add(id);
			}
		}
		return permitted;
	}
}
