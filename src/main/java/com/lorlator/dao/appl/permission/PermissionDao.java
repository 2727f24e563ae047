package com.lorlator.dao.appl.permission;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the permissions on objects (table permissions). An object's own permission is
 * of the kind NON_TEMPLATE_OBJECT_TYPE, without a template until it is put in one; a template
 * holds, under its id, a permission of the kind TEMPLATE_OBJECT_TYPE for each type and level of
 * the objects it serves.
 */
public class PermissionDao {

	/**
	 * The column order is fixed: read() takes columns 1 to 6 by position, and findTargets takes 1,
	 * 2 and 3. The trailing space lets a WHERE clause be appended directly.
	 */
	private static final String COLUMNS = "SELECT object_type, object_id, access_level, criteria, template_id, kind FROM permissions ";

	private final Connection connection;

	public PermissionDao(Connection connection) {
		this.connection = connection;
	}

	/** The permissions of the given objects of the type at the level, by object id. */
	public Map<String, Permission> findPermissions(ObjectType type, int level, List<String> ids) {
		Map<String, Permission> permissions = new HashMap<>();
		// An empty list returns before the query, since "IN ()" is not valid SQL.
		if (ids.isEmpty()) {
			return permissions;
		}
		// Parameters are bound in the order of the placeholders: the type code, the level, then
		// one per id.
		List<Object> parameters = new ArrayList<>();
		parameters.add(type.getCode());
		parameters.add(level);
		parameters.addAll(ids);
		// If two rows share an object id, the later row replaces the earlier one in the map.
		query(COLUMNS + "WHERE object_type = ? AND access_level = ? AND object_id IN (" + marks(ids.size()) + ")", parameters,
				rs -> permissions.put(rs.getString(2), read(rs)));
		return permissions;
	}

	/** The permissions of the given templates (objects of the type at the level), by template id. */
	public Map<String, Permission> findByTemplates(ObjectType type, int level, List<String> templateIds) {
		// A template's permissions are kept under the template id in object_id, so the lookup is
		// the same as for objects. The kind is not filtered.
		return findPermissions(type, level, templateIds);
	}

	/** The type codes and levels each of the templates holds a permission for, by template id. */
	public Multimap<String, Pair<String, Integer>> findTargets(Collection<String> templateIds) {
		Multimap<String, Pair<String, Integer>> targets = ArrayListMultimap.create();
		if (templateIds.isEmpty()) {
			return targets;
		}
		List<Object> parameters = new ArrayList<>();
		parameters.add(ObjectCategory.TEMPLATE_OBJECT_TYPE.name());
		parameters.addAll(templateIds);
		// Each row is keyed by object_id (the template id) and gives the pair (object_type code,
		// access_level).
		query(COLUMNS + "WHERE kind = ? AND object_id IN (" + marks(templateIds.size()) + ")", parameters,
				rs -> targets.put(rs.getString(2), new Pair<>(rs.getString(1), rs.getInt(3))));
		return targets;
	}

	/** Adds to the given keys, for each template, the type code and level of each permission it holds. */
	public void loadTemplateKeys(List<String> templateIds, Multimap<String, String> keys) {
		for (Map.Entry<String, Pair<String, Integer>> target : findTargets(templateIds).entries()) {
			// The key is the type code followed directly by the level, with no separator. For
			// example, code "A" at level 2 gives "A2".
			keys.put(target.getKey(), target.getValue().first + target.getValue().second);
		}
	}

	/** The types of the objects with permissions not in a template yet, at index 1 and 2 for the two levels. */
	@SuppressWarnings("unchecked")
	public EnumSet<ObjectType>[] findPendingObjectTypes() {
		// There are three sets so that access_level can index the array directly. Index 0 always
		// stays empty. The query admits only levels 1 and 2, so the index stays in bounds.
		EnumSet<ObjectType>[] types = new EnumSet[] { EnumSet.noneOf(ObjectType.class), EnumSet.noneOf(ObjectType.class),
				EnumSet.noneOf(ObjectType.class) };
		query("SELECT DISTINCT object_type, access_level FROM permissions WHERE template_id IS NULL AND kind = ? AND access_level IN (1, 2)",
				Collections.singletonList(ObjectCategory.NON_TEMPLATE_OBJECT_TYPE.name()),
				rs -> types[rs.getInt(2)].add(ObjectType.fromCode(rs.getString(1))));
		return types;
	}

	/** Up to 1000 objects of the type whose permission at the level is not in a template yet. */
	public List<String> findUntemplatedIds(ObjectType type, int level) {
		List<String> ids = new ArrayList<>();
		// Rows are ordered by id, so the same batch of at most 1000 comes back until those rows
		// get a template and drop out of the filter.
		query("SELECT object_id FROM permissions WHERE object_type = ? AND access_level = ? AND template_id IS NULL AND kind = ? "
				+ "ORDER BY object_id LIMIT 1000", List.of(type.getCode(), level, ObjectCategory.NON_TEMPLATE_OBJECT_TYPE.name()),
				rs -> ids.add(rs.getString(1)));
		return ids;
	}

	public void insert(List<Permission> permissions) {
		insertPermissions(permissions);
	}

	public void insertPermissions(List<Permission> permissions) {
		// All rows go through one statement and one batch. An empty list runs an empty batch.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO permissions (object_type, object_id, access_level, criteria, "
				+ "template_id, kind) VALUES (?, ?, ?, ?, ?, ?)")) {
			for (Permission permission : permissions) {
				ps.setString(1, permission.getObjectType().getCode());
				ps.setString(2, permission.getObjectId());
				ps.setInt(3, permission.getAccessLevel());
				ps.setString(4, permission.getCriteria());
				ps.setString(5, permission.getTemplateId());
				// A null kind is stored as NULL, and read() maps it back to null.
				ps.setString(6, permission.getKind() == null ? null : permission.getKind().name());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			// SQLException is rethrown unchecked, as in every method here.
			throw new IllegalStateException(e);
		}
	}

	public void delete(ObjectType type, int level, List<String> ids) {
		deletePermissions(type, level, ids);
	}

	/** Removes the permissions of the given objects of the type at the level. */
	public void deletePermissions(ObjectType type, int level, List<String> ids) {
		if (ids.isEmpty()) {
			return;
		}
		List<Object> parameters = new ArrayList<>();
		parameters.add(type.getCode());
		parameters.add(level);
		parameters.addAll(ids);
		update("DELETE FROM permissions WHERE object_type = ? AND access_level = ? AND object_id IN (" + marks(ids.size()) + ")", parameters);
	}

	/** Removes the permissions held by templates that are gone. */
	public void deleteOrphans() {
		// Only rows of the template kind are removed, where object_id matches no template in
		// permission_templates. Objects' own permissions are left alone.
		update("DELETE FROM permissions WHERE kind = ? AND NOT EXISTS "
				+ "(SELECT 1 FROM permission_templates t WHERE t.template_id = permissions.object_id)",
				Collections.singletonList(ObjectCategory.TEMPLATE_OBJECT_TYPE.name()));
	}

	/** Puts the permissions of the given learning objects in the given template (none, where null). */
	public void updateLearningObjects(List<String> ids, String templateId) {
		// Every access level of each object is moved, and the kind is not checked. A null
		// templateId takes the permissions out of any template.
		if (ids.isEmpty()) {
			return;
		}
		List<Object> parameters = new ArrayList<>();
		// The template id comes first because SET precedes WHERE in the statement.
		parameters.add(templateId);
		parameters.add(ObjectType.LEARNING_OBJECT.getCode());
		parameters.addAll(ids);
		update("UPDATE permissions SET template_id = ? WHERE object_type = ? AND object_id IN (" + marks(ids.size()) + ")", parameters);
	}

	private static Permission read(ResultSet rs) throws SQLException {
		// A NULL kind becomes null. Any other value must name an ObjectCategory constant, or
		// valueOf throws IllegalArgumentException.
		String kind = rs.getString(6);
		return new Permission(ObjectType.fromCode(rs.getString(1)), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getString(5),
				kind == null ? null : ObjectCategory.valueOf(kind));
	}

	private interface RowReader {
		void read(ResultSet rs) throws SQLException;
	}

	/**
	 * Parameters bind 1-based, in list order. The reader runs once per row. Both statement and
	 * result set close even when the reader throws.
	 */
	private void query(String sql, List<?> parameters, RowReader reader) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setObject(i + 1, parameters.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					reader.read(rs);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void update(String sql, List<?> parameters) {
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
	 * For example, marks(3) gives "?, ?, ?". marks(0) gives an empty string, which is why callers
	 * return early on empty lists.
	 */
	private static String marks(int count) {
		return String.join(", ", Collections.nCopies(count, "?"));
	}

	/**
	 * The access list of the object: an entry for each of its permissions, named by its access level,
	 * read off the criteria (a JSON object of lists: values, users, excluded, groups, organizations
	 * by id, organizationNames and up to eight attributes); with a search text, only the entries whose
	 * criteria hold it.
	 */
	public List<PermissionEntry> findEntries(String search, ObjectType type, int objectId) {
		List<PermissionEntry> entries = new ArrayList<>();
		// The int id is bound as text so it compares against object_id the same way the string ids
		// do elsewhere.
		List<Object> parameters = new ArrayList<>(List.of(type.getCode(), String.valueOf(objectId)));
		String sql = COLUMNS + "WHERE object_type = ? AND object_id = ?";
		if (search != null) {
			// The search is matched against the raw JSON text, so list names match as well as
			// values. A % or _ in the search acts as a wildcard.
			sql += " AND criteria LIKE ?";
			parameters.add("%" + search + "%");
		}
		query(sql + " ORDER BY access_level", parameters, rs -> {
			Permission permission = read(rs);
			// NULL criteria count as an empty object, so every list comes out empty. Text that is
			// not a JSON object throws.
			JsonObject criteria = permission.getCriteria() == null ? new JsonObject()
					: JsonParser.parseString(permission.getCriteria()).getAsJsonObject();
			// With 8 or fewer attributes, the given array is filled and the slot after the last
			// one is set to null. With more, toArray returns a longer array, which copyOf cuts to
			// the first 8. For example, 3 attributes give 3 values then 5 nulls.
			String[] attributes = list(criteria, "attributes").toArray(new String[8]);
			entries.add(new PermissionEntry(permission.getObjectId(), type, permission.getAccessLevel(), permission.getTemplateId(),
					permission.getKind(), String.valueOf(permission.getAccessLevel()), list(criteria, "values"), list(criteria, "users"),
					list(criteria, "excluded"), list(criteria, "groups"), list(criteria, "organizations"),
					list(criteria, "organizationNames"), Arrays.copyOf(attributes, 8)));
		});
		return entries;
	}

	private static List<String> list(JsonObject criteria, String name) {
		List<String> values = new ArrayList<>();
		// A missing member yields null and so an empty list. Each element must be a JSON
		// primitive, or getAsString throws.
		JsonArray array = criteria.getAsJsonArray(name);
		if (array != null) {
			array.forEach(value -> values.add(value.getAsString()));
		}
		return values;
	}

	/** Gives the objects of the type (by key) their own permission at level 1, where they have none, so they show in the tree. */
	public void grantTreeNodePermission(ObjectType type, List<String> keys) {
		for (String key : keys) {
			// INSERT IGNORE leaves any existing row under the same key untouched, so an object
			// that already has a level-1 permission keeps its criteria and template.
			update("INSERT IGNORE INTO permissions (object_type, object_id, access_level, criteria, template_id, kind) VALUES (?, ?, 1, NULL, NULL, ?)",
					List.of(type.getCode(), key, ObjectCategory.NON_TEMPLATE_OBJECT_TYPE.name()));
		}
	}

	/** Puts the permission of the object (by key) of the type at the level in the template of the holder type (its id). */
	public void grantPermission(String templateId, String key, ObjectType holderType, ObjectType type, int level) {
		// On a duplicate key only template_id changes, so the existing criteria and kind are kept.
		// A new row gets NULL criteria and the object's own kind.
		update("INSERT INTO permissions (object_type, object_id, access_level, criteria, template_id, kind) VALUES (?, ?, ?, NULL, ?, ?) "
				+ "ON DUPLICATE KEY UPDATE template_id = VALUES(template_id)",
				List.of(type.getCode(), key, level, templateId, ObjectCategory.NON_TEMPLATE_OBJECT_TYPE.name()));
	}

	/** How many permissions are held on objects of the type. */
	public int countPermissions(ObjectType type) {
		// This counts rows of every level and kind for the type.
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM permissions WHERE object_type = ?")) {
			ps.setString(1, type.getCode());
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always returns one row; the 0 is only a fallback.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Moves the permissions of the object of the type to its new id. */
	public void renameObject(String oldId, String newId, ObjectType type) {
		// Rows of every level and kind move to the new id.
		update("UPDATE permissions SET object_id = ? WHERE object_type = ? AND object_id = ?", List.of(newId, type.getCode(), oldId));
	}

	/** Removes every permission on the object of the type. */
	public void deleteObject(ObjectType type, String objectId) {
		// Every level and kind is removed, including the rows of a template stored under this id.
		update("DELETE FROM permissions WHERE object_type = ? AND object_id = ?", List.of(type.getCode(), objectId));
	}
}
