package com.lorlator.dao.appl.permission;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the permissions of the objects of one type for the permission caches: the ids of the
 * objects that have any, and their entries by object id and access level.
 */
public class ObjectPermissionDao {

	private final ObjectType type;

	public ObjectPermissionDao(ObjectType type) {
		this.type = type;
	}

	/** The ids of the objects of the type that hold a permission. */
	public List<String> findIds(ContextManager context, Connection conn) {
		List<String> ids = new ArrayList<>();
		// DISTINCT lists an object with several entries only once.
		try (PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT object_id FROM permissions WHERE object_type = ?")) {
			// Objects are matched by the type's code.
			ps.setString(1, type.getCode());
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

	/** The entries of the objects, at the level (every level where it is null), by object id and level. */
	public Table<String, Integer, PermissionEntry> findEntries(ContextManager context, Connection conn, Integer level, List<String> ids) {
		Table<String, Integer, PermissionEntry> table = HashBasedTable.create();
		// One PermissionDao on the given connection serves all ids, running one lookup per id.
		PermissionDao dao = new PermissionDao(conn);
		for (String id : ids) {
			// Ids are parsed as ints, so a non-numeric id throws NumberFormatException.
			for (PermissionEntry entry : dao.findEntries(null, type, Integer.parseInt(id))) {
				// A null level keeps every entry. Otherwise only entries whose index equals the
				// level are kept.
				if (level == null || level.intValue() == entry.getIndex()) {
					// Keyed by id and index, so a later entry with the same pair replaces the
					// earlier one.
					table.put(id, entry.getIndex(), entry);
				}
			}
		}
		return table;
	}
}
