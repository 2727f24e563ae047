package com.lorlator.core;

import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Map;

/**
 * The permission store used while caching is on: the entries of an object are read once and kept
 * until the permission manager drops them.
 */
public class CachedObject extends CachedPermissionStore {

	public CachedObject(ObjectType objectType, ContextManager context) {
		super(objectType);
	}

	@Override
	public Map<String, PermissionEntry> getEntries(int objectId, Connection conn) {
		// Read once per object and then kept. If read returns null, nothing is kept and the next
		// call reads again.
		return entries.computeIfAbsent(objectId, id -> read(id, conn));
	}
}
