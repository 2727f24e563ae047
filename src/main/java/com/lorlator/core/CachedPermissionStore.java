package com.lorlator.core;

import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Map;

/**
 * The permission store used while caching is off: the entries saved by the permission manager, and
 * for other objects the entries read from the database each time.
 */
public class CachedPermissionStore extends PermissionStore {

	public CachedPermissionStore(ObjectType objectType) {
		super(objectType);
	}

	@Override
	public Map<String, PermissionEntry> getEntries(int objectId, Connection conn) {
		Map<String, PermissionEntry> saved = entries.get(objectId);
		// Saved entries win over the database. Entries read here are not kept, so every call for
		// an unsaved object reads again.
		return saved != null ? saved : read(objectId, conn);
	}

	protected Map<String, PermissionEntry> read(int objectId, Connection conn) {
		return byName(new PermissionDao(conn).findEntries(null, objectType, objectId));
	}
}
