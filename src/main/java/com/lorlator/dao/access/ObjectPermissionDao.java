/*
 * Maps objects, each by type code, id and access level, to the permission template that serves
 * them, through the one connection given at construction. Lists of ids become IN lists with one
 * placeholder per id, built by marks and bound in list order. The methods that take a list of ids
 * return before running any SQL when the list is empty. Every SQLException is rethrown wrapped in
 * an unchecked IllegalStateException.
 */
package com.lorlator.dao.access;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes which template gives each object its permission at a level (table
 * object_permission_templates).
 */
public class ObjectPermissionDao {

	private final Connection connection;

	public ObjectPermissionDao(Connection connection) {
		this.connection = connection;
	}

	/** Puts the objects of the grants in their templates. */
	public void insertGrants(List<PermissionGrant> grants) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO object_permission_templates (object_type, object_id, "
				+ "access_level, template_id, kind) VALUES (?, ?, ?, ?, ?)")) {
			// All grants are added to one batch on the single statement and sent together by
			// executeBatch rather than one round trip each.
			for (PermissionGrant grant : grants) {
				PermissionEntry entry = grant.getEntry();
				ps.setString(1, entry.getObjectType().getCode());
				ps.setString(2, entry.getObjectId());
				ps.setInt(3, entry.getIndex());
				ps.setString(4, entry.getTemplateId());
				// A grant without a kind stores SQL NULL in this column; otherwise the enum
				// constant's name is stored.
				ps.setString(5, entry.getKind() == null ? null : entry.getKind().name());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Takes the given objects of the type at the level out of their templates. */
	public void deleteForObjects(ObjectType type, int level, List<String> ids) {
		// An empty list would give "IN ()", which is not valid SQL, so nothing is run.
		if (ids.isEmpty()) {
			return;
		}
		// The parameters follow the placeholders: type code first, then level, then the ids, so
		// two ids bind positions 1 to 4.
		List<Object> parameters = new ArrayList<>();
		parameters.add(type.getCode());
		parameters.add(level);
		parameters.addAll(ids);
		update("DELETE FROM object_permission_templates WHERE object_type = ? AND access_level = ? AND object_id IN (" + marks(ids.size())
				+ ")", parameters);
	}

	/** Takes all objects out of the given templates. */
	public void deleteByTemplateIds(List<String> templateIds) {
		if (!templateIds.isEmpty()) {
			update("DELETE FROM object_permission_templates WHERE template_id IN (" + marks(templateIds.size()) + ")",
					new ArrayList<Object>(templateIds));
		}
	}

	/**
	 * Moves the objects of each template given as a key to the template given as its value; the
	 * objects moved, by type.
	 */
	public Multimap<ObjectType, String> reassign(Map<String, String> removedToRemaining) {
		Multimap<ObjectType, String> moved = ArrayListMultimap.create();
		// Both statements are prepared once and reused for each entry of the map.
		try (PreparedStatement find = connection.prepareStatement("SELECT object_type, object_id FROM object_permission_templates WHERE template_id = ?");
				PreparedStatement move = connection.prepareStatement("UPDATE object_permission_templates SET template_id = ? WHERE template_id = ?")) {
			for (Map.Entry<String, String> change : removedToRemaining.entrySet()) {
				find.setString(1, change.getKey());
				// The objects are read before the update, since afterwards none would still carry
				// the old template id.
				try (ResultSet rs = find.executeQuery()) {
					while (rs.next()) {
						moved.put(ObjectType.fromCode(rs.getString(1)), rs.getString(2));
					}
				}
				// All rows of the old template move in one update, whatever their type and level.
				move.setString(1, change.getValue());
				move.setString(2, change.getKey());
				move.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return moved;
	}

	/** The type codes and levels of the objects each of the templates serves, by template id. */
	public Multimap<String, Pair<String, Integer>> findTargets(Collection<String> templateIds) {
		Multimap<String, Pair<String, Integer>> targets = ArrayListMultimap.create();
		if (templateIds.isEmpty()) {
			return targets;
		}
		// DISTINCT keeps one pair per template, type and level, however many objects share them.
		try (PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT template_id, object_type, access_level "
				+ "FROM object_permission_templates WHERE template_id IN (" + marks(templateIds.size()) + ")")) {
			int i = 1;
			for (String id : templateIds) {
				ps.setString(i++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					targets.put(rs.getString(1), new Pair<>(rs.getString(2), rs.getInt(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return targets;
	}

	/**
	 * Binds each parameter with setObject at its list position plus one, since JDBC indexes start
	 * at 1, so the list order must match the placeholders'.
	 */
	private void update(String sql, List<Object> parameters) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For example, 3 gives "?, ?, ?" and 0 gives an empty string.
	 */
	private static String marks(int count) {
		return String.join(", ", Collections.nCopies(count, "?"));
	}
}
