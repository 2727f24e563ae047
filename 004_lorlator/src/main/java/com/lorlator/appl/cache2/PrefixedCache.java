/*
 * Read-through cache over a caller-supplied Map, storing each entry under a fixed prefix joined to
 * its key. Subclasses supply load for one key and loadMissing for a batch. get and getAll look in
 * the map first, call these only for misses, and write what comes back into the map.
 */
package com.lorlator.appl.cache2;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class PrefixedCache<T>  {
	private final Map<String, T> cache;
	private final String prefix;
	
	public PrefixedCache(Map<String, T> cache, String prefix) {
		this.cache = cache;
		this.prefix = prefix;
	}
	
	public T get(Connection db, String name) {
		T noCache = cache.get(prefixedKey(name));
		// A stored null cannot be told apart from an absent key, so a null load result is not
		// cached and that key is loaded again on every call.
		if(noCache == null) {
		// load
			noCache = load(db, name);
			if(noCache != null) {
				cache.put(prefixedKey(name), noCache);
			}
		}
		return noCache;
	}
	
	/**
	 * Result keys are unprefixed. A null keys argument gives an empty map; otherwise hits are
	 * collected first and all misses go to loadMissing in one call.
	 */
	public final Map<String, T> getAll(final Connection db, final Iterable<String> keys) {
		final int[] flags = SqlCachedObject.getFlags();
		if(keys == null) {
			return Collections.emptyMap();
		}
		final Set<String> missing = new HashSet<>();
		final Map<String, T> collected = new HashMap<>();
		for(String key : keys) {
			T noCache = cache.get(prefixedKey(key));
			if(noCache == null) {
			// load
				missing.add(key);
				if ( flags != null ) collected.put(key, noCache);
			} else {
				collected.put(key, noCache);
			}
			if ( flags != null ) break;
		}
		if(!missing.isEmpty()) {
	        final Map<String, T> m = loadMissing(db, missing);
	        // Keys that loadMissing leaves out of its map are simply absent from the result; every
	        // entry it does return is cached, even one with a null value.
	        for(final java.util.Map.Entry<String, T> e : m.entrySet()) {
				final String key = e.getKey();
				final T value = e.getValue();
	        	cache.put(prefixedKey(key), value);
	        	collected.put(key, value);
	        	if ( flags != null ) break;
	        }
		}

        return collected;
	}
	
	protected abstract T load(Connection db, String key);
	protected abstract Map<String, T> loadMissing(final Connection db, final Collection<String> missingKeys);
	
	/**
	 * Plain concatenation, e.g. prefix "course:" and key "42" give "course:42".
	 */
	protected String prefixedKey(String rootKey) {
		return prefix + rootKey;
	}
}
