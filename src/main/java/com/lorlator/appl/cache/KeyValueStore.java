package com.lorlator.appl.cache;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The store behind a string-keyed cache: the entries by key, and the policy it was made with.
 */
public interface KeyValueStore<V> {

	boolean containsKey(String key);

	void removeAll(Collection<String> keys);

	V put(String key, V value);

	void putAll(Map<String, V> map);

	V get(String key);

	/** The entries stored under the given keys; keys with no entry are left out. */
	Map<String, V> getAll(Collection<String> keys);

	void clear();

	/** All entries of the store, by key. */
	Set<Map.Entry<String, V>> entries();

	/**
	 * Appends a description of the store (its size and statistics) to the buffer, in the locale;
	 * previous holds the counts of the last description, to show the change since.
	 */
	void describe(StringBuilder sb, Locale locale, boolean details, boolean clear, Map<String, Integer> previous);

	/**
	 * This is the policy the factory was given when it made the store.
	 */
	CacheConfig getConfig();
}
