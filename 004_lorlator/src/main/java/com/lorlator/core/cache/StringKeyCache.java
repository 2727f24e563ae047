/*
 * String-keyed cache that forwards every read, write, removal, clear and description to one
 * KeyValueStore, which the given AccessContext creates in the constructor. Its owning realm is
 * whatever that store reports, and realm attachment and eviction come from AbstractCache.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache2.KeyValueStore;
import com.lorlator.core.ContextManager;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public abstract class StringKeyCache<V> extends AbstractCache<String, V> implements StringCache<V> {
    protected KeyValueStore<V> store;

    public StringKeyCache(ContextManager owner0, AccessContext context, int bucketCount, int drainMillis, boolean enabled,
                          CacheConfig owner) {
        super(owner0, enabled);
        // The store also receives the enabled flag, so the store decides how a disabled cache
        // behaves on reads and writes.
        store = context.create(bucketCount, drainMillis, enabled, owner);
    }

    @Override
    public boolean containsKey(String key) {
        return store.containsKey(key);
    }

    @Override
    public void removeAll(Collection<String> keys) {
        store.removeAll(keys);
    }

    @Override
    public void removeKey(String key) {
        // Routed through removeAll, so a subclass that overrides removeAll also covers single
        // removals.
        removeAll(Collections.singleton(key));
    }

    @Override
    public V put(String key, V value) {
        return store.put(key, value);
    }

    @Override
    public void putAll(Map<String, V> mappings) {
        store.putAll(mappings);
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
    public synchronized void describe(StringBuilder target, Locale locale, boolean advanced, boolean disable,
									  Map<String, Integer> attrs) {
        // Synchronized on this cache while the store writes into the builder.
        store.appendDescription(target, locale, advanced, disable, attrs);
    }

    @Override
    public CacheConfig getOwner() {
        return store.getConfig();
    }

    @Override
    public KeyValueStore<V> getStore() {
        return store;
    }
}
