/*
 * Caches entries in a Store chosen at construction: a PooledStore backed by the given Jedis pool,
 * or a DirectStore when no pool is given. Reads and writes go to that store, and getAll falls back
 * to the subclass's loadAll when the store returns no map. Source, metadata and lookup are
 * available only from a PooledStore and yield null otherwise.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.store.DirectStore;
import com.lorlator.appl.store.PoolHolder;
import com.lorlator.appl.store.PooledStore;
import com.lorlator.appl.store.Store;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import redis.clients.jedis.JedisPool;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class StoreCache<K, V> extends CacheBase<K, V> implements CacheBackend<K, V> {

    private Store<K, V> store;

    public StoreCache(ContextManager context, boolean enabled, JedisPool pool, PoolHolder holder) {
        super(context, enabled);
        // With a non-null pool, holder must be non-null because its name is read on this branch.
        this.store = pool == null
                ? new DirectStore<>(this)
                : new PooledStore<K, V>(this, pool, holder, holder.name());
        if (getFlags() == null) ViewContext.setFlag(keyPrefix);
    }

    @Override
    public Map<K, V> putAll(final Map<K, V> values) {
        // Stores a ConcurrentHashMap copy while the caller gets its own map back; that copy throws
        // if the map holds null keys or values.
        store.putAll(new ConcurrentHashMap<>(values));
        return values;
    }

    @Override
    public abstract Map<K, V> loadAll(Connection conn);

    @Override
    public Map<K, V> getAll(Connection conn) {
        if (!isEnabled()) return new HashMap<>();
        Map<K, V> allQuestions = store.getAll();
        // A null map from the store triggers loadAll; whether that result gets stored depends on
        // the subclass.
        return (allQuestions != null) ? allQuestions : loadAll(conn);
    }

    @Override
    public Collection<V> values(Connection conn) {
        return getAll(conn).values();
    }

    @Override
    public void invalidate() {
        store.invalidate();
    }

    @Override
    public V get(Connection c, K id) {
        return store.get(c, id);
    }

    @Override
    public int size(Connection c) {
        return store.size(c);
    }

    @Override
    public boolean containsKey(Connection c, K id) {
        return store.containsKey(c, id);
    }

    @Override
    public boolean isLoaded() {
        return store.isLoaded();
    }

    @Override
    public PoolHolder getSource() {
        return (store instanceof PooledStore) ? ((PooledStore<?, ?>) store).getSource() : null;
    }

    @Override
    public String getMeta(String kind) {
        if (store instanceof PooledStore) {
            PooledStore<?, ?> pooledStore = (PooledStore<?, ?>) store;
            Map<String, String> metaData = pooledStore.getMetadata();
            // Missing metadata yields null rather than an empty answer.
            return (metaData != null) ? metaData.get(kind) : null;
        }
        return null;
    }

    @Override
    public Pair<String, Set<String>> lookup(String kind, int length) {
        return (store instanceof PooledStore) ? ((PooledStore<?, ?>) store).lookup(kind, length) : null;
    }

    private static final String keyPrefix = "".intern();
}
