/*
 * Keeps a cache's entries in a KeyValueStore that the given CacheFactory builds once at
 * construction. Every map operation, the description and the policy are forwarded directly to that
 * store, with no local state.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.appl.cache.KeyValueStore;
import com.lorlator.core.ContextManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * An abstract base class for caches whose entries are kept in a
 * {@link KeyValueStore} made by a {@link CacheFactory}.
 * It handles map operations and statistics description, delegating to the store.
 *
 * @param <V> value type
 */
public abstract class StoreCache<V> extends BaseCache<String, V> implements StringCache<V> {
    /**
     * Assigned once in the constructor; reads, writes, clear, describe and getPolicy all go to it.
     */
    protected KeyValueStore<V> store;

    public StoreCache(ContextManager context, CacheFactory backend, int max, int percentAvailable, boolean statsEnabled, CacheConfig policy) {
        // The statistics flag also serves as BaseCache's enabled flag, so turning statistics off
        // also makes isEnabled false and stops putIfEnabled from registering this cache.
        super(context, statsEnabled);
        this.store = backend.createStore(max, percentAvailable, statsEnabled, policy);
    }

    @Override
    public boolean contains(String key) {
        return store.containsKey(key);
    }

    @Override
    public void removeAll(Collection<String> keys) {
        store.removeAll(keys);
    }

    @Override
    public void remove(String key) {
        // A single removal is sent as a one-element collection, so removeAll is the only removal
        // path into the store.
        removeAll(Collections.singleton(key));
    }

    @Override
    public V put(String key, V value) {
        return store.put(key, value);
    }

    @Override
    public void putAll(Map<String, V> map) {
        store.putAll(map);
    }

    @Override
    public V get(String key) {
        return store.get(key);
    }

    @Override
    public Map<String, V> getAll(Collection<String> keys) {
        return store.getAll(keys);
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public synchronized void appendTo(StringBuilder sb, Locale locale, boolean details, boolean clear, Map<String, Integer> previous) {
        this.store.describe(sb, locale, details, clear, previous);
    }

    @Override
    public CacheConfig getPolicy() {
        return store.getConfig();
    }

    @Override
    public KeyValueStore<V> getStore() {
        return store;
    }

}
