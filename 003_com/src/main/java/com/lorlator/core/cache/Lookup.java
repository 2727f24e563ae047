/*
 * Declares the connection-based read side of a keyed cache on top of MapLoader: loading all
 * entries or loading them afresh, replacing them, single-key, size and presence queries, the
 * policy and two string-keyed lookups.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.MapLoader;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface Lookup<K, V> extends MapLoader<K, V> {
    // Loads the entries afresh
    Map<K, V> loadMap(Connection c);
    /**
     * In KeyedCache and WrappingCache this returns the same map it was given.
     */
    Map<K, V> replaceAll(Map<K, V> map);
    @Override
    Map<K, V> loadAll(Connection c);

    Collection<V> values(Connection c);

    void clear();

    V lookup(Connection c, K key);

    int size(Connection c);

    boolean containsKey(Connection c, K key);

    boolean isLoaded();

    CacheConfig getPolicy();

    String getValue(String code);

    Pair<String,Set<String>> lookupPair(String prefix, int currentHashCode);

    void load(Connection c, Map<Class<?>, Cache<?, ?>> daoCache);
}
