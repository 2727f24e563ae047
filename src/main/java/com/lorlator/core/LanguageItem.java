package com.lorlator.core;

import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

/**
 * A cache of the permission entries of the objects of one type, each entry kept by its object id
 * and access level. The owner tells it when objects change (added, updated, removed, moved,
 * renamed, reordered) and when another server asks it to drop its local copies.
 */
public abstract class LanguageItem {

	/**
	 * Fixed at construction: an instance caches the entries of one object type only.
	 */
	protected final ObjectType objectType;

	protected LanguageItem(ObjectType objectType) {
		this.objectType = objectType;
	}

	/** Gets the cache ready; a cache that isn't ready is not used. */
	public abstract boolean initialize(Connection conn);

	/** The entries of the type's objects at the access level, by object id. */
	public abstract Map<String, PermissionEntry> loadByLevel(int level, Connection conn);

	/** Drops the entry of the object at the level. */
	public abstract void remove(String objectId, int level, PermissionEntry entry);

	/** The entries of the type's objects at every level. */
	public abstract Collection<PermissionEntry> loadAll(Connection conn);

	/**
	 * Apart from onLevelUpdated, these change events carry only the object id. An implementation
	 * must work out which levels are affected.
	 */
	public abstract void onAdded(String objectId);

	public abstract void onUpdated(String objectId);

	public abstract void onLevelUpdated(String objectId, int level);

	public abstract void onRemoved(String objectId);

	public abstract void onMoved(String objectId);

	public abstract void onRenamed(String objectId);

	public abstract void onReordered(String objectId);

	/** Drops this server's copies of all entries. */
	public abstract void clearLocal();

	/** Drops this server's copy of the entry of the object at the level. */
	public abstract void removeLocal(String objectId, int level);
}
