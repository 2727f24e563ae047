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
		return fetchIds(conn, type, access).contains(key.substring(key.indexOf(':') + 1));
	}
}
