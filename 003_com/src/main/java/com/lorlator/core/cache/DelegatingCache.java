/*
 * Wraps another StringCache and keeps a local overlay map that is checked before the delegate on
 * reads. Writes, removals, statistics, policy and registration calls are all forwarded to the
 * delegate. Every put, putAll, remove and removeAll first drops the touched keys from the overlay,
 * so a key that was just written is not answered from an older overlay entry. Subclasses supply
 * load.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CachingDelegate;
import com.lorlator.appl.cache.KeyValueStore;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An abstract base class for caches that delegate to an underlying store
 * but maintain a local overlay map for quick lookups.
 * It orchestrates map operations between the overlay and the delegate.
 *
 * @param <V> value type
 */
public abstract class DelegatingCache<V> implements StringCache<V> {
    protected final StringCache<V> delegate;
    /**
     * Emptied fully only by clear; invalidate and onChange reach the delegate alone, so they leave
     * the overlay as it is.
     */
    protected final Map<String, V> overlay = new HashMap<>();

    public DelegatingCache(StringCache<V> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean contains(String key) {
        // The overlay is checked first, so the delegate is queried only when the overlay lacks the
        // key.
        return overlay.containsKey(key) || delegate.contains(key);
    }

    @Override
    public void removeAll(Collection<String> keys) {
        // The empty check only skips the stream; the delegate still receives removeAll even for an
        // empty collection.
        if (!keys.isEmpty()) {
            keys.stream().forEach(k -> overlay.remove(k));
        }
        delegate.removeAll(keys);  // Delegate to underlying
    }

    @Override
    public void remove(String key) {
        overlay.remove(key);
        delegate.remove(key);
    }

    @Override
    public V put(String key, V value) {
        // The key is dropped from the overlay before the write so a later get cannot return the
        // overlay's previous value.
        overlay.remove(key);
        return delegate.put(key, value);
    }

    @Override
    public void putAll(Map<String, V> map) {
        if (!map.isEmpty()) {
            map.keySet().stream().forEach(k -> overlay.remove(k));
        }
        delegate.putAll(map);  // Delegate to underlying
    }

    @Override
    public V get(String key) {
        // Hands the key, the overlay and a loader that reads the delegate to CachingDelegate; that
        // class decides whether the overlay is consulted or filled.
        return CachingDelegate.getOrLoad(
                key,
                overlay,
                k -> lookupIn(key, k)
        );
    }

    @Override
    public Map<String, V> getAll(Collection<String> keys) {
        return CachingDelegate.loadMissing(
                keys,
                overlay,
                this::fetchAll
        );
    }

    @Override
    public void clear() {
        overlay.clear();
        delegate.clear();
    }

    @Override
    public final synchronized void appendTo(StringBuilder sb, Locale locale, boolean details, boolean clear, Map<String, Integer> previous) {
        // Final and synchronized on this wrapper, so descriptions are produced one at a time and
        // come entirely from the delegate.
        delegate.appendTo(sb, locale, details, clear, previous);
    }

    @Override
    public CacheConfig getPolicy() {
        return delegate.getPolicy();
    }

    @Override
    public KeyValueStore<V> getStore() {
        return delegate.getStore();
    }

    @Override
    public void invalidate(CacheConfig policy) {
        delegate.invalidate(policy);
    }

    @Override
    public void onChange(CacheConfig policy, Object oldConfig, Object newConfig) {
        delegate.onChange(policy, oldConfig, newConfig);
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public abstract void load(Connection c, Map<Class<?>, Cache<?, ?>> daoCache);

    @Override
    public Cache<String, V> register(CacheConfig policy) {
        // Returns whatever the delegate returns rather than this wrapper, so chained calls go on
        // against the delegate.
        return delegate.register(policy);
    }

    private V lookupIn(String key, String k) {
        // Reads the delegate with the outer key; the second argument is not used.
        return delegate.get(key);
    }

    private Map<String, V> fetchAll(Collection<String> keys) {
        return delegate.getAll(keys);
    }

}
