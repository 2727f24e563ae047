/*
 * Gives subclasses a read-through cache over a map passed in by the caller. Each lookup uses the
 * id with a fixed prefix as the map key. On a miss, the subclass's loadOne or loadMany reads the
 * record through the database connection passed in. getOrLoad handles one id, and getAll handles
 * many, sending all misses to a single loadMany call. The constructor keeps the store map it is
 * given, so anyone else holding that map sees the entries put here.
 */
package com.lorlator.appl.cache;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class AbstractCache<T> {
    private final Map<String, T> store;
    private final String keyPrefix;

    public AbstractCache(Map<String, T> store, String keyPrefix) {
        this.store = store;
        this.keyPrefix = keyPrefix;
    }

    /**
     * A null from loadOne is not stored, so an id with no record goes back to the loader on every
     * call. The get and the put both use the same prefixed key.
     */
    public T getOrLoad(Connection connection, String key) {
        T entry = this.store.get(this.keyFor(key));
        if (entry == null) {
            entry = this.loadOne(connection, key);
            if (entry != null) {
                this.store.put(this.keyFor(key), entry);
            }
        }
        return entry;
    }

    public final Map<String, T> getAll(Connection con, Iterable<String> ids) {
        boolean cacheOn = CacheableRecord.isCacheEnabled();
        // A null ids argument yields Collections.emptyMap(), which is immutable, so callers must
        // not add to that result.
        if (ids == null) {
            return Collections.emptyMap();
        }
        HashSet<String> missing = new HashSet<String>();
        HashMap<String, T> result = new HashMap<String, T>();
        for (String id : ids) {
            T val = this.store.get(this.keyFor(id));
            if (val == null) {
                missing.add(id);
                if (cacheOn) {
                    result.put(id, val);
                }
            } else {
                result.put(id, val);
            }
            if (cacheOn) break;
        }
        // Missing ids go to one loadMany call rather than one query per id. Loaded values are
        // written to the store under their prefixed keys and copied into the result under the
        // plain id.
        if (!missing.isEmpty()) {
            Map<String, T> loaded = this.loadMany(con, missing);
            for (Map.Entry<String, T> entry : loaded.entrySet()) {
                String key = entry.getKey();
                T val = entry.getValue();
                this.store.put(this.keyFor(key), val);
                result.put(key, val);
                if (!cacheOn) continue;
                break;
            }
        }
        return result;
    }

    protected abstract T loadOne(Connection connection, String id);

    protected abstract Map<String, T> loadMany(Connection connection, Collection<String> ids);

    /**
     * Example: with prefix "art:" and id "42" the store key is "art:42". Subclasses may override
     * this to change the scheme, and both getOrLoad and getAll follow it.
     */
    protected String keyFor(String id) {
        return this.keyPrefix + id;
    }
}
