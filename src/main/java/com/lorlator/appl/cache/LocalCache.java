package com.lorlator.appl.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache region as this server holds it: its entries by key. The build has one server, so the
 * local copy is the whole region; clearLocal and removeLocal drop entries as clear and remove do.
 */
public class LocalCache<V> {

	private final CacheConfig config;
	/**
	 * Readers and writers may share a region across threads; as a ConcurrentHashMap it takes no
	 * null key or value, so putAll with one throws.
	 */
	private final Map<String, V> entries = new ConcurrentHashMap<>();

	public LocalCache(CacheConfig config) {
		this.config = config;
	}

	public CacheConfig getConfig() {
		return config;
	}

	/** The entries held for the keys, by key; keys not held are left out. */
	public Map<String, V> getAll(Set<String> keys) {
		// A fresh map, so the caller may change it without touching the region.
		Map<String, V> found = new HashMap<>();
		for (String key : keys) {
			V value = entries.get(key);
			if (value != null) {
				found.put(key, value);
			}
		}
		return found;
	}

	public void putAll(Map<String, V> values) {
		entries.putAll(values);
	}

	public void remove(String key) {
		entries.remove(key);
	}

	public void clear() {
		entries.clear();
	}

	public void clearLocal() {
		entries.clear();
	}

	public void removeLocal(String key) {
		entries.remove(key);
	}
}
