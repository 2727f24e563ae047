package com.lorlator.appl.mapping.model;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mapping of an object of a course tree's scope (a course entry, by its key) to another object
 * (table object_mappings): the object it maps to and the kind of mapping.
 */
public class ObjectMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String objectKey;
	private final String targetKey;
	private final String mappingType;

	public ObjectMapping(final String objectKey, final String targetKey, final String mappingType) {
		this.objectKey = objectKey;
		this.targetKey = targetKey;
		this.mappingType = mappingType;
	}

	/** The mappings of the scope, by the key of the object mapped. */
	public static Map<String, List<ObjectMapping>> loadAll(final Connection connection, final String scopeId) {
		// Keyed by object key; a scope with no rows gives an empty map, never null.
		final Map<String, List<ObjectMapping>> mappings = new HashMap<>();
		// Rows come ordered by object key, then target key, and are appended in that order, so
		// each list is in target-key order.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT object_key, target_key, mapping_type FROM object_mappings WHERE scope_id = ? ORDER BY object_key, target_key")) {
			ps.setString(1, scopeId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final ObjectMapping mapping = new ObjectMapping(rs.getString(1), rs.getString(2), rs.getString(3));
					// A NULL object_key becomes a null map key, which HashMap allows.
					mappings.computeIfAbsent(mapping.objectKey, key -> new ArrayList<>()).add(mapping);
				}
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked, with the SQLException as cause; no partial map is
			// returned.
			throw new IllegalStateException(e);
		}
		return mappings;
	}

	public String getObjectKey() {
		return objectKey;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public String getMappingType() {
		return mappingType;
	}
}
