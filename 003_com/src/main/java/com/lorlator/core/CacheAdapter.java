/*
 * Serves PermissionEntry values from a shared remote cache and reads through to the cache type's
 * loader for any misses. Loaded entries are written back to the remote cache. Clear and evict
 * operations act on the remote cache and broadcast commands so local caches drop their copies.
 * initialize must run first, because every other method uses remoteCache.
 */
package com.lorlator.core;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.lorlator.cache.CacheType;
import com.lorlator.appl.permission.PermissionEntry;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CacheAdapter extends CacheBase
{

	// Key: <id>:<level>
	private com.lorlator.appl.cache.RemoteCache<PermissionEntry> remoteCache;
	private ContextManager context;

	public CacheAdapter(CacheType type, ContextManager context)
	{
		super(type);
		this.context = context;
	}

	@Override
	public boolean initialize(Connection connection)
	{
		// Without a remote configuration the adapter reports failure and leaves remoteCache unset.
		if (type.getRemoteConfig() == null)
		{
			return false;
		}

		// The descriptor is built from the configured environment and namespace plus the type's
		// remote configuration, then resolved to a live cache.
		com.lorlator.appl.cache.CacheDescriptor cacheName = context.getCacheManager().createDescriptor(context.getConfig()
				.getCacheEnvironment(), context.getConfig().getCacheNamespace(), true, type.getRemoteConfig());
		remoteCache = context.getCacheManager().getCache(cacheName, context.getConfig().getCacheNamespace(), context.getConfig().getCacheOptions());
		return true;
	}

	/**
	 * Returns the entries at one level for every id the loader knows. Ids not found in the remote
	 * cache are loaded from the database, and only those newly loaded entries are written back.
	 */
	@Override
	public Map<String, PermissionEntry> loadAll(int level, Connection connection)
	{
		List<String> ids = type.getLoader().loadIds(
				context, connection);

		if (ids.isEmpty())
		{ return Maps.newHashMap(); }

		Map<String, PermissionEntry> entries = new HashMap<String, PermissionEntry>();

		// toSet drops duplicate ids, so each key is requested once.
		Set<String> keys = FluentIterable.from(ids).transform(new Function<String, String>()
		{
			@Override
			public String apply(String id)
			{
				return makeKeyFor(level, id);
			}
		}).toSet();

		// try to load data from remote cache
		entries.putAll(remoteCache.getAll(keys));

		// compute the list missing entries
		List<String> missing = ids.stream()
				.filter(id -> isMissing(entries, level, id)).collect(Collectors.toList());

		// load missing data
		if (missing.isEmpty() == false)
		{
			Table<Integer, String, PermissionEntry> loaded = HashBasedTable.create();

			// Loads in batches of at most 1000 ids, so 2500 missing ids take three loader calls of
			// 1000, 1000 and 500.
			for (List<String> range : Lists.partition(missing, 1000))
			{
				loaded.putAll(type.getLoader().loadEntries(context, connection, level, range));
			}

			// The loader returns a table of level by id. Only the requested level's column is kept
			// and cached.
			Map<String, PermissionEntry> subset = loaded.column(level);
			entries.putAll(subset);

			// store into remote cache
			remoteCache.putAll(Maps.uniqueIndex(subset.values(), new Function<PermissionEntry, String>()
			{

				@Override
				public String apply(PermissionEntry entry)
				{
					// Maps.uniqueIndex throws if two entries produce the same key.
					return keyOfId(level, entry);
				}
			}));
		}

		return entries;
	}

	@Override
	public void evict(String id, int dimension, PermissionEntry entry)
	{
		// The remote entry goes first, so a local cache that refetches after the broadcast cannot
		// pick up the stale value.
		remoteCache.remove(makeKey(id, dimension));

		// drop the entry from the local caches
		CacheCommand.REMOVE_FROM_LOCAL_CACHE.broadcast(context, type.getId(), id,
				Integer.valueOf(dimension));

	}

	@Override
	public Collection<PermissionEntry> getAll(Connection connection)
	{
		// Works like loadAll but covers levels 1 and 2 together and passes no level to the loader.
		List<String> ids = type.getLoader().loadIds(
				context, connection);

		if (ids.isEmpty())
		{ return Collections.emptyList(); }

		Map<String, PermissionEntry> entries = new HashMap<String, PermissionEntry>();

		// generate keys
		Set<String> keys = Sets.union(
				FluentIterable.from(ids).transform(new Function<String, String>()
				{
					@Override
					public String apply(String id)
					{
						return level1Key(id);
					}
				}).toSet(), FluentIterable.from(ids)
						.transform(new Function<String, String>()
						{
							@Override
							public String apply(String id)
							{
								return level2Key(id);
							}
						}).toSet());

		// try to load data from remote cache
		entries.putAll(remoteCache.getAll(keys));

		// compute the list missing entries
		List<String> missing = ids.stream().filter(
				id -> isAbsent(entries, id)).collect(Collectors.toList());

		// load missing data
		if (missing.isEmpty() == false)
		{
			Table<Integer, String, PermissionEntry> loaded = HashBasedTable.create();

			for (List<String> range : Lists.partition(missing, 1000))
			{
				loaded.putAll(type.getLoader().loadEntries(context, connection, null, range));
			}

			// Merges every level the loader returned, not just levels 1 and 2.
			for (Integer key : loaded.columnKeySet())
			{
				entries.putAll(loaded.column(key));
			}

			// store into remote cache
			remoteCache.putAll(Maps.uniqueIndex(loaded.values(), new Function<PermissionEntry, String>()
			{

				@Override
				public String apply(PermissionEntry entry)
				{
					// Unlike loadAll, each entry is keyed by its own level.
					return keyOf(entry);
				}
			}));
		}

		// A values view of a HashMap, so its order is unspecified.
		return entries.values();
	}

	/**
	 * Does nothing: neither the remote nor the local caches are touched.
	 */
	@Override
	public void clearByName(String name)
	{
	}

	/**
	 * This and the other clearBy methods that follow ignore their argument and empty the entire
	 * remote cache.
	 */
	@Override
	public void clearByPrefix(String name)
	{
		remoteCache.clear();

		// tell the local caches to clear
		CacheCommand.CLEAR_LOCAL_CACHE.broadcast(context, type.getId(), null, null);
	}

	@Override
	public void clearByKey(String name, int level)
	{
		remoteCache.clear();

		// tell the local caches to clear
		CacheCommand.CLEAR_LOCAL_CACHE.broadcast(context, type.getId(), null, null);

	}

	@Override
	public void clearByGroup(String group)
	{
		remoteCache.clear();

		// tell the local caches to clear
		CacheCommand.CLEAR_LOCAL_CACHE.broadcast(context, type.getId(), null, null);
	}

	@Override
	public void clearByScope(String scope)
	{
		remoteCache.clear();

		// tell the local caches to clear
		CacheCommand.CLEAR_LOCAL_CACHE.broadcast(context, type.getId(), null, null);
	}

	@Override
	public void clearByOwner(String owner)
	{
		remoteCache.clear();

		// tell the local caches to clear
		CacheCommand.CLEAR_LOCAL_CACHE.broadcast(context, type.getId(), null, null);
	}

	@Override
	public void clearByRegion(String region)
	{
		remoteCache.clear();

		// tell the local caches to clear
		CacheCommand.CLEAR_LOCAL_CACHE.broadcast(context, type.getId(), null, null);

	}

	@Override
	public void clearAll()
	{
		// Clears only this node's local copy and broadcasts nothing.
		remoteCache.clearLocal();
	}

	private String makeKey(String id, int level)
	{
		// For example, id "42" at level 2 gives "42:2".
		return id + ":" + level;
	}

	@Override
	public void removeKey(String name, int dimension)
	{
		// Removes only the local copy; the remote entry stays.
		remoteCache.removeLocal(makeKey(name, dimension));
	}

	private String keyOf(PermissionEntry entry)
	{
		return makeKey(entry.getId(), entry.getLevel());
	}

	private boolean isAbsent(Map<String, PermissionEntry> entries, String id)
	{
		// True only when the id has neither a level 1 nor a level 2 key.
		return entries.containsKey(makeKey(id, 1)) == false
				&& entries.containsKey(makeKey(id, 2)) == false;
	}

	private String level2Key(String id)
	{
		return makeKey(id, 2);
	}

	private String level1Key(String id)
	{
		return makeKey(id, 1);
	}

	private String keyOfId(int level, PermissionEntry entry)
	{
		return makeKey(entry.getId(), level);
	}

	private boolean isMissing(Map<String, PermissionEntry> entries, int level, String id)
	{
		return entries.containsKey(makeKey(id, level)) == false;
	}

	private String makeKeyFor(int level, String id)
	{
		return makeKey(id, level);
	}

}
