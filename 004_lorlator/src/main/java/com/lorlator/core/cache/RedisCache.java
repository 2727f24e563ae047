/*
 * Map cache whose data live in a CacheStore chosen once at construction. When the application
 * settings enable caching the store is a DefaultDoctype over the owner's connections; otherwise it
 * is a RedisStore on the given Jedis pool, or a LinkWrapper when no pool is given. Reads and
 * counts go to the store, and when the store has no full map loadAll falls back to the subclass's
 * load. The owner realm, raw lookups and search are answered only by a RedisStore and give null
 * with other stores.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache2.CacheStore;
import com.lorlator.appl.cache2.DefaultDoctype;
import com.lorlator.appl.cache2.LinkWrapper;
import com.lorlator.appl.cache2.RedisStore;
import com.lorlator.config.app.AppSettings;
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

public abstract class RedisCache<K, V> extends AbstractCache<K, V> implements MapCache<K, V> {

    private CacheStore<K, V> store;
    private static final String errorMessage;

    static {
        errorMessage = decode("");
    }

    public RedisCache(ContextManager owner, boolean enabled, JedisPool pool, CacheConfig realm) {
        // Passes the flag as it stood before the superclass constructor runs, since that
        // constructor may rewrite it.
        this(owner, enabled, pool, realm, getInitFlag());
    }

    // The flag is read before the superclass constructor may change it.
    private RedisCache(ContextManager owner, boolean enabled, JedisPool pool, CacheConfig realm, int i) {
        super(owner, enabled);
        if (AppSettings.getSettings().isCacheEnabled()) {
            // The owner must be non-null on this path because its connections are read.
            store = new DefaultDoctype<>(this, owner.getConnections(), realm);
            // With a zero flag the constructor ends here and keeps the DefaultDoctype store.
            if (i == 0) {
                return;
			}
            // If fail returns, construction continues below and the store is replaced by one of
            // the other two kinds.
            ViewContext.fail(errorMessage);
        }
        // A RedisStore needs a non-null realm, because its name is passed as well.
        store = pool == null ? new LinkWrapper<>(this) : new RedisStore<>(this, pool, realm, realm.name());
    }

    @Override
	public abstract Map<K, V> load(Connection connection);

    @Override
    public Map<K, V> replaceAll(Map<K, V> items) {
        // Copying into a ConcurrentHashMap makes a null key or value throw NullPointerException
        // before the store is touched.
        store.setAll(new ConcurrentHashMap<>(items));
        return items;
    }

    @Override
    public Map<K, V> loadAll(Connection connection) {
        if (!isEnabled()) {
            return new HashMap<>();
        }
        Map<K, V> map = store.getAll();
        // A null from the store means it holds no full map; the freshly loaded map is returned,
        // but this method does not write it back.
        return map == null ? load(connection) : map;
    }

    @Override
    public Collection<V> values2(Connection connection) {
        return loadAll(connection).values();
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public V get2(Connection connection, K key) {
        return store.load(connection, key);
    }

    @Override
    public int size2(Connection connection) {
        return store.count(connection);
    }

    @Override
    public boolean containsKey2(Connection connection, K key) {
        return store.exists(connection, key);
    }

    @Override
	public boolean isLoaded() {
        return store.isEmpty();
    }

    @Override
    public CacheConfig getOwner() {
        // Only a RedisStore knows its realm; with other stores callers get null.
        return store instanceof RedisStore ? ((RedisStore) store).getOwner() : null;
    }

    @Override
    public String lookupRaw(String key) {
        if (store instanceof RedisStore) {
            Map<String, String> data = ((RedisStore) store).getValues();
            // Null when the store holds no value map, as well as when the key is absent.
            return data == null ? null : data.get(key);
        }
        return null;
    }

    @Override
    public Pair<String, Set<String>> find(String key, int flags) {
        if (store instanceof RedisStore) {
            return ((RedisStore) store).lookup(key, flags);
        }
        return null;
    }

    // Reverses the XOR encoding of the class's string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 7 and combined with a
        // fixed value; applying the method twice returns the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 44;
                    break;
                case 4:
                    key = 180;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 165;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (185 ^ key));
        }
        return new String(chars).intern();
    }
}
