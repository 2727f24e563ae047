package com.lorlator.core;

import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The access lists of the objects of one type: the permission entries of each object, by entry
 * name, as the permission manager last saved or read them. The tenant the manager passes on is the
 * site the entries belong to; a store serves the one site of the application.
 */
public abstract class PermissionStore {

	protected final ObjectType objectType;

	/**
	 * Entries are keyed by object id, then by entry name. Both levels are ConcurrentHashMaps, so
	 * they take no null key or value.
	 */
	protected final Map<Integer, Map<String, PermissionEntry>> entries = new ConcurrentHashMap<>();

	protected PermissionStore(ObjectType objectType) {
		this.objectType = objectType;
	}

	/** Gets the store ready; a store that isn't ready is not used. */
	public boolean initialize(Connection conn) {
		// The store is ready only when an object type was given. The connection is not used here.
		return objectType != null;
	}

	/** The permission entries of the object, by name. */
	public abstract Map<String, PermissionEntry> getEntries(int objectId, Connection conn);

	/** Keeps the given entries as those of the object. */
	public void save(String search, int objectId, List<PermissionEntry> list) {
		// search is not used. The object's whole map is replaced, not merged.
		entries.put(objectId, PermissionStore.byName(list));
	}

	public void reload(String tenant) {
		// The store serves one site, so the tenant is ignored and every object is dropped.
		entries.clear();
	}

	public void remove(String tenant) {
		entries.clear();
	}

	/** Drops the entries of the one object, so that they are read again. */
	public void update(String tenant, int objectId) {
		// Only this object is dropped, so the next getEntries reads it again.
		entries.remove(objectId);
	}

	public void delete(String tenant) {
		entries.clear();
	}

	public void flush(String tenant) {
		entries.clear();
	}

	public void invalidate(String tenant) {
		entries.clear();
	}

	public void clear(String tenant) {
		entries.clear();
	}

	static Map<String, PermissionEntry> byName(List<PermissionEntry> list) {
		Map<String, PermissionEntry> map = new ConcurrentHashMap<>();
		for (PermissionEntry entry : list) {
			// A later entry with the same name replaces the earlier one. A null name throws
			// NullPointerException.
			map.put(entry.getName(), entry);
		}
		return map;
	}
}
