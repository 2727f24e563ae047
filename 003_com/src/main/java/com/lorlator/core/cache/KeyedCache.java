package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheStore;
import com.lorlator.appl.cache.LocalCacheStore;
import com.lorlator.appl.cache.RedisCacheStore;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPool;

/**
 * Abstract cache that keeps its entries in a {@link CacheStore}: a
 * {@link LocalCacheStore} when no Jedis pool is given, otherwise a
 * {@link RedisCacheStore}.
 *
 * @param <K> the key type
 * @param <V> the value type stored in the cache
 */
public abstract class KeyedCache<K, V> extends BaseCache<K, V> implements Lookup<K,V> {

    /**
     * The internal backing store implementing actual cache behavior.
     */
    private CacheStore<K, V> delegate;

    /**
     * Constructs a new KeyedCache using the provided configuration and optional Jedis pool.
     *
     * @param context the application context
     * @param enabled whether caching is enabled
     * @param jedis  Jedis pool, or null for a local store
     * @param config  the cache's policy
     */
    public KeyedCache(ContextManager context, boolean enabled, JedisPool jedis, CacheConfig config) {
        super(context, enabled);
        String keyCopy = BaseCache.getPrefix();

        delegate =
                jedis == null
                        ? new LocalCacheStore<>(this)
                        : new RedisCacheStore<>(this, jedis, config, config.name());

        if (keyCopy == null) {
            ViewContext.setState(missingMessage);
        }
    }


    /**
     * Replaces the current contents of the cache with the provided map of entries.
     *
     * @param map a map of keys and values
     * @return the provided map
     */
    @Override
    public Map<K, V> replaceAll(Map<K, V> map) {
        delegate.restore(new ConcurrentHashMap<>(map));
        return map;
    }

    @Override
    public Map<K, V> loadAll(Connection c) {
        if (isEnabled()) {
            var map = delegate.snapshot();
            return map != null ? map : loadMap(c);
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Loads the entries from their source.
     *
     * @return map of keys to values
     */
    @Override
    public abstract Map<K, V> loadMap(Connection c);

    /**
     * Returns all cached values.
     *
     * @return collection of values in the cache
     */
    @Override
    public Collection<V> values(Connection c) { return loadAll(c).values(); }

    /**
     * Evicts all cached entries.
     */
    @Override
    public void clear() { delegate.evictAll(); }

    /**
     * Retrieves the value associated with the given key.
     *
     * @param key the key to lookup
     * @return the associated value, or null if not found
     */
    @Override
    public V lookup(Connection c, K key) {
        return delegate.load(c, key);
    }

    /**
     * Returns the number of entries in the cache.
     *
     * @return cache size
     */
    @Override
    public int size(Connection c) { return delegate.count(c); }

    /**
     * Checks whether a key exists in the cache.
     *
     * @param key the key to check
     * @return true if the key is present
     */
    @Override
    public boolean containsKey(Connection c, K key) {
        return delegate.exists(c, key);
    }

    /**
     * Indicates whether the cache is currently loaded.
     *
     * @return the delegate's state
     */
    @Override
    public boolean isLoaded() { return delegate.isEnabled(); }

    /**
     * Returns the policy of the store if available.
     *
     * @return the policy if {@link RedisCacheStore}, otherwise {@code null}
     */
    @Override
    public CacheConfig getPolicy() {
        return delegate instanceof RedisCacheStore ? ((RedisCacheStore<K, V>) delegate).getConfig() : null;
    }

    @Override
    public String getValue(String key) {
        // Only a RedisCacheStore provides these entries
        if (delegate instanceof RedisCacheStore) {
            var snap = ((RedisCacheStore<K, V>) delegate).getEntries();
            return snap != null ? (String) snap.get(key) : null;
        } else {
            return null;
        }
    }

    @Override
    public Pair<String, Set<String>> lookupPair(String code, int hashCode) {
        // Only a RedisCacheStore provides these entries
        if (delegate instanceof RedisCacheStore) {
            return ((RedisCacheStore<K, V>) delegate).lookupPair(code, hashCode);
        } else {
            return null;
        }
    }


    private static final String missingMessage;

    static {
        missingMessage = decode("");
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] data = encoded.toCharArray();
        int length = data.length;
        int i = 0;
        // a string of at most one char is decoded once before the length is checked
        boolean next = length <= 1;
        while (true) {
            if (next) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 233;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 180;
                        break;
                    case 3:
                        mask = 131;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 242;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                data[i] = (char) (data[i] ^ (106 ^ mask));
                i++;
                next = false;
            } else {
                if (length <= i) {
                    return new String(data).intern();
                }
                next = true;
            }
        }
    }
}
