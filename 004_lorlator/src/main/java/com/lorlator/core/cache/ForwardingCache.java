/*
 * Puts a local map in front of another StringCache. Reads are served from that map or filled from
 * the delegate through HandlerRepository.getOrLoad. Every write or removal first drops the
 * affected keys locally and then goes to the delegate. Realm handling, store access, description
 * and the enabled flag pass to the delegate unchanged, and subclasses add only registration.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache2.HandlerRepository;
import com.lorlator.appl.cache2.KeyValueStore;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ForwardingCache<V> implements StringCache<V> {

    protected final StringCache<V> delegate;
    protected final Map<String, V> cache = new HashMap<>();

    public ForwardingCache(StringCache<V> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean containsKey(String target) {
        // A local hit answers true without asking the delegate.
        return cache.containsKey(target) ? true : delegate.containsKey(target);
    }

    @Override
    public void removeAll(Collection<String> keys) {
        if (!keys.isEmpty()) {
            // Local entries are dropped before the delegate removes them, so a later get cannot
            // return a removed value from the local map.
            keys.stream().forEach(this::dropEntry);
        }
        delegate.removeAll(keys);
    }

    @Override
    public void removeKey(String target) {
        cache.remove(target);
        delegate.removeKey(target);
    }

	@Override
    public V put(String key, V value) {
        // Written values are not stored locally; removing the key makes the next get go to the
        // delegate.
        cache.remove(key);
        return delegate.put(key, value);
    }

    @Override
    public void putAll(Map<String, V> mappings) {
        if (!mappings.isEmpty()) {
            mappings.keySet().stream().forEach(this::dropKey);
        }
        delegate.putAll(mappings);
    }

    @Override
    public V get(String key) {
        // The loader asks the delegate for the requested key; getOrLoad decides what ends up in
        // the local map.
        return HandlerRepository.getOrLoad(key, cache, k -> loadValue(key, k));
    }

    @Override
	public Map<String, V> getAll(Collection<String> keys) {
        return HandlerRepository.getOrLoad(keys, cache, this::loadMissing);
    }

    @Override
    public void clear() {
        // The local map is cleared as well, so no entry outlives a delegate clear.
        cache.clear();
        delegate.clear();
    }

    @Override
    public final synchronized void describe(StringBuilder sb, Locale loc, boolean showPrivate, boolean showTimestamps, Map<String, Integer> counts) {
        // Synchronized on this wrapper, not on the delegate.
        delegate.describe(sb, loc, showPrivate, showTimestamps, counts);
    }

    @Override
	public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public abstract void register(Connection conn, Map<Class<?>, Cache2<?, ?>> target);

    @Override
    public KeyValueStore<V> getStore() {
        return delegate.getStore();
    }

    @Override
    public Cache2<String, V> attach(CacheConfig realm) {
        return delegate.attach(realm);
    }

    @Override
    public void evict(CacheConfig realm) {
        delegate.evict(realm);
    }

	@Override
	public void onChange(CacheConfig realm, Object oldValue, Object newValue) {
        delegate.onChange(realm, oldValue, newValue);
    }

    @Override
    public CacheConfig getOwner() {
        return delegate.getOwner();
    }

    private Map<String, V> loadMissing(Collection<String> keys) {
        return delegate.getAll(keys);
    }

    private V loadValue(String key, String k) {
        return delegate.get(key);
    }

    private void dropKey(String key) {
        cache.remove(key);
    }

    private void dropEntry(String key) {
        cache.remove(key);
    }
}
