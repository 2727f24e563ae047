package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The access levels of a user's permitted objects: "" for an object the user may edit, "R" for one
 * it may only see.
 */
public class PermissionCache {

	public Map<String, String> getAccessLevels(PermittedObjectPool pool, ObjectType type) {
		// Keeps the order of the pool's permitted ids; an empty string, not null, marks an
		// editable object.
		Map<String, String> levels = new LinkedHashMap<>();
		for (String id : pool.getPermittedIds(type)) {
			levels.put(id, pool.isEditable(type, id) ? "" : "R");
		}
		return levels;
	}
}
