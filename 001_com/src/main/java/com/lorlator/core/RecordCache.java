/*
 * Caches permission entries in a LocalCache that initialize builds, keyed as objectId:level. Each
 * load gets every object id from the DAO, reads what the cache already holds, then queries the DAO
 * in batches of 1000 for the rest and stores those results back. The updated, level-updated,
 * removed, moved, renamed and reordered notifications each clear the whole cache and broadcast a
 * clear event, while remove drops one key and broadcasts a removal. initialize must return true
 * before any load or remove, because cache is assigned nowhere else.
 */
package com.lorlator.core;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.LocalCache;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 權限記錄緩存實現類
 */
public class RecordCache extends LanguageItem {
	private ContextManager context;
	private LocalCache<PermissionEntry> cache;

	public RecordCache(ObjectType objtype, ContextManager mgr) {
		super(objtype);
		this.context = mgr;
	}

	@Override
	/**
	 * 初始化緩存
	 */
	public boolean initialize(Connection conn) {
		// Without a cache descriptor no cache is built and false is returned, so cache stays null.
		if (this.objectType.getCacheDescriptor() == null) return false;
		CacheConfig recordSources = this.context.getCacheFactory().createConfig(this.context.getSettings().getCacheRegion(), this.context.getSettings().getCacheScope(), true, this.objectType.getCacheDescriptor());
		this.cache = this.context.getCacheFactory().createCache(recordSources, this.context.getSettings().getCacheScope(), this.context.getSettings().getCacheOptions());
		return true;
	}

	@Override
	/**
	 * 獲取指定等級的權限記錄
	 */
	public Map<String, PermissionEntry> loadByLevel(int level, Connection conn) {
		int haltFlag = FlowFlags.haltFlag();
		List<String> objectNames = this.objectType.getDao().findIds(this.context, conn);
		if (objectNames.isEmpty()) return Maps.newHashMap();
		Map<String, PermissionEntry> map = new HashMap<>();
		// Builds keys for the requested level only: ids a and b at level 2 give a:2 and b:2.
		Set<String> keys = FluentIterable.from(objectNames).transform(name -> this.makeKey(name, level)).toSet();
		Map<String, PermissionEntry> cached = this.cache.getAll(keys);
		map.putAll(cached);
		// An id counts as missing when its key for this level was absent from the cache result.
		List<String> missing = objectNames.stream().filter(name -> !map.containsKey(this.makeKey(name, level))).collect(Collectors.toList());
		if (!missing.isEmpty()) {
			Table<String, Integer, PermissionEntry> table = HashBasedTable.create();
			// Lists.partition yields views of at most 1000 ids, so 2500 missing ids give batches
			// of 1000, 1000 and 500.
			List<List<String>> partitions = Lists.partition(missing, 1000);
			for (List<String> batch : partitions) {
				table.putAll(this.objectType.getDao().findEntries(this.context, conn, level, batch));
				// A non-zero haltFlag stops the loop after the first batch.
				if (haltFlag != 0) break;
			}
			// column(level) maps each row key to its entry for this level, and entries at other
			// levels are dropped.
			Map<String, PermissionEntry> fetched = table.column(level);
			map.putAll(fetched);
			// Cache keys are rebuilt from each entry's object id and the requested level;
			// uniqueIndex throws if two fetched entries give the same key.
			this.cache.putAll(Maps.uniqueIndex(fetched.values(), entry -> this.makeKey(entry, level)));
		}
		return map;
	}

	@Override
	public void remove(String objectId, int level, PermissionEntry entry) {
		this.cache.remove(this.makeKey(objectId, level));
		CacheEvent.REMOVE_FROM_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), objectId, level);
	}

	@Override
	/**
	 * 獲取所有權限記錄
	 */
	public Collection<PermissionEntry> loadAll(Connection conn) {
		int runFlag = FlowFlags.runFlag();
		List<String> objectNames = this.objectType.getDao().findIds(this.context, conn);
		if (objectNames.isEmpty()) return Collections.emptyList();	
		Map<String, PermissionEntry> map = new HashMap<>();
		// Builds keys for levels 1 and 2 of every id, so three ids ask for six keys.
		Set<String> both = Sets.union(
			FluentIterable.from(objectNames).transform(name -> this.makeKey(name, 1)).toSet(),
			FluentIterable.from(objectNames).transform(name -> this.makeKey(name, 2)).toSet()
		);
		Map<String, PermissionEntry> cached = this.cache.getAll(both);
		map.putAll(cached);
		// An id is fetched again only when neither its level 1 key nor its level 2 key was cached,
		// so an id with one level cached is not reloaded.
		List<String> missing = objectNames.stream().filter(name -> !map.containsKey(this.makeKey(name, 1)) && !map.containsKey(this.makeKey(name, 2))).collect(Collectors.toList());
		if (!missing.isEmpty()) {
			Table<String, Integer, PermissionEntry> table = HashBasedTable.create();
			List<List<String>> partitions = Lists.partition(missing, 1000);
			for (List<String> batch : partitions) {
				// Passes null as the level, unlike loadByLevel.
				table.putAll(this.objectType.getDao().findEntries(this.context, conn, null, batch));
				// When runFlag is 0 only the first batch is queried, and the level loop below
				// likewise stops after the first column.
				if (runFlag == 0) break;
			}
			for (int level : table.columnKeySet()) {
				map.putAll(table.column(level));
				if (runFlag == 0) break;
			}
			// Each entry is keyed by its own index via keyOf; uniqueIndex throws if two entries
			// share a key.
			this.cache.putAll(Maps.uniqueIndex(table.values(), entry -> this.keyOf(entry)));
		}
		// Returns the values view of the map, which holds one entry per distinct key.
		return map.values();
	}
	
	@Override
	public void onUpdated(String objectId) {
		// Clears the whole cache, not just this object's entries, then broadcasts a clear with no
		// id and no level.
		cache.clear();
		CacheEvent.CLEAR_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), null, null);
	}
	
	@Override
	public void onLevelUpdated(String objectId, int level) {
		cache.clear();
		CacheEvent.CLEAR_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), null, null);
	}
	
	private String makeKey(String objectId, int level) { 
		// Example: id abc at level 1 gives abc:1.
		return objectId + ":" + level; 
	}
	
	private String makeKey(PermissionEntry entry, int level) { 
		return this.makeKey(entry.getObjectId(), level); 
	}
	
	private String keyOf(PermissionEntry entry) { 
		// The entry's index serves as the level part of the key.
		return this.makeKey(entry.getObjectId(), entry.getIndex()); 
	}
	
	/**
	 * Adding an object leaves the cache untouched, since loads fetch any id whose keys are absent.
	 */
	@Override
	public void onAdded(String objectId) {
	}
	
	@Override
	public void clearLocal() {
		// Delegates to LocalCache.clearLocal and sends no CacheEvent, unlike onUpdated.
		cache.clearLocal();
	}
	
	@Override
	public void removeLocal(String objectId, int level) {
		// Drops a single key with LocalCache.removeLocal and sends no CacheEvent, unlike remove.
		cache.removeLocal(makeKey(objectId, level));
	}
	
	@Override
	public void onRemoved(String objectId) {
		cache.clear();
		CacheEvent.CLEAR_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), null, null);
	}
	
	@Override
	public void onMoved(String objectId) {
		cache.clear();
		CacheEvent.CLEAR_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), null, null);
	}
	
	@Override
	public void onRenamed(String objectId) {
		cache.clear();
		CacheEvent.CLEAR_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), null, null);
	}
	
	@Override
	public void onReordered(String objectId) {
		cache.clear();
		CacheEvent.CLEAR_LOCAL_CACHE.broadcast(this.context, this.objectType.getTypeCode(), null, null);
	}

}
