/*
 * Map-shaped cache contract over a whole data set read through a JDBC connection: full loads,
 * replacement, single-key reads and counts, the loaded state, plus raw lookups by string and a
 * search that returns a value paired with a set of strings.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache2.MapLoader;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface MapCache<K, V> extends MapLoader<K, V> {

    Map<K, V> load(Connection conn);

    Map<K, V> replaceAll(Map<K, V> items);

    /**
     * Redeclared from MapLoader so that map caches expose it alongside their own connection-taking
     * reads.
     */
    @Override
    Map<K, V> loadAll(Connection conn);

    Collection<V> values2(Connection conn);

    void clear();

    V get2(Connection conn, K key);

    int size2(Connection conn);

    boolean containsKey2(Connection conn, K key);

    boolean isLoaded();

    CacheConfig getOwner();

    String lookupRaw(String input);

    Pair<String, Set<String>> find(String query, int flags);

    void register(Connection conn, Map<Class<?>, Cache2<?, ?>> target);
}
