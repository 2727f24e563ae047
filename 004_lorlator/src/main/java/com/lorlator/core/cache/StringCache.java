/*
 * String-keyed cache contract built on Cache2: single and bulk reads, writes and removals, a
 * summary written into a StringBuilder, and access to the underlying key-value store.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache2.KeyValueStore;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public interface StringCache<V> extends Cache2<String, V> {

    boolean containsKey(String key);

    void removeAll(Collection<String> keys);

    void removeKey(String key);

    V put(String key, V value);

    void putAll(Map<String, V> mappings);

    V get(String key);

    Map<String, V> getAll(Collection<String> keys);

    void describe(StringBuilder target, Locale locale, boolean advanced, boolean disable, Map<String, Integer> attrs);

    KeyValueStore<V> getStore();
}
