/*
 * Declares what a keyed cache offers: snapshot and restore of all entries, bulk eviction,
 * connection-based count, lookup, existence check and multi-key load, and an enabled flag.
 */
package com.lorlator.appl.cache;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface CacheStore<K, V> {
    public Map<K, V> snapshot();

    public void restore(Map<K, V> entries);

    public void evictAll();

    public int count(Connection connection);

    public V load(Connection connection, K key);

    public boolean exists(Connection connection, K key);

    public List<V> loadAll(Connection connection, Iterable<K> keys);

    public boolean isEnabled();
}
