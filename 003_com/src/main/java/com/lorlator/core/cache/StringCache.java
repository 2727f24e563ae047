/*
 * Narrows Cache to String keys and adds map-style single and bulk reads and writes, a text
 * description appended to a StringBuilder and access to the backing KeyValueStore; StoreCache and
 * DelegatingCache implement it.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.KeyValueStore;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public interface StringCache<V> extends Cache<String, V> {
    boolean contains(String key);

    void removeAll(Collection<String> keys);

    void remove(String key);

    V put(String key, V value);

    void putAll(Map<String, V> map);

    V get(String key);

    Map<String, V> getAll(Collection<String> keys);

    // Appends a description of the cache
    void appendTo(StringBuilder sb, Locale locale, boolean details, boolean clear, Map<String, Integer> previous);

    // The store holding the entries
    KeyValueStore<V> getStore();
}
