/*
 * Wraps another cache backend and keeps the whole map it returned in memory, so repeated reads
 * reach the delegate once until invalidate or reset drops the copy. Writes go to the delegate and
 * the written map becomes the in-memory copy, while metadata, lookup and source queries pass
 * straight through.
 */
package com.lorlator.core.cache;

import com.google.common.base.Optional;
import com.lorlator.appl.store.PoolHolder;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.Logger;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DelegatingCache<K, V> extends CacheBase<K, V> implements CacheBackend<K, V> {
    
    protected final CacheBackend<K, V> delegate;
    /**
     * Absent until the first getAll or putAll; isLoaded reports whether it is present.
     */
    protected Optional<Map<K, V>> cached = Optional.absent();

    public DelegatingCache(ContextManager context, boolean enabled, CacheBackend<K, V> delegate) {
        super(context, enabled);
        this.delegate = delegate;
    }
    
    @Override
    public Map<K, V> loadAll(Connection conn) {
        // Drops the copy first, so a later getAll fetches from the delegate again instead of
        // serving the old map.
        reset();
        return delegate.loadAll(conn);
    }

    @Override
    public Map<K, V> putAll(final Map<K, V> values) {
        delegate.putAll(values);
        // The caller's map is kept by reference, so later changes to it show through getAll.
        cached = Optional.of(values);
        return values;
    }
    
    @Override
    public Map<K, V> getAll(Connection conn) {
        if (!isEnabled()) return new HashMap<>();
        if (!cached.isPresent()) {
            cached = Optional.of(delegate.getAll(conn));
            // With the shared flags set, a fresh fetch returns before the log call; reads served
            // from the copy, and fresh fetches with flags unset, are logged.
            if (getFlags() != null) {
                return cached.get();
            }
        }
        Logger.getInstance().log(this::buildKey);
        return cached.get();
    }

    @Override
    public Collection<V> values(Connection conn) {
        return getAll(conn).values();
    }

    @Override
    public void invalidate() {
        delegate.invalidate();
        cached = Optional.absent();
    }
    
    @Override
    public V get(Connection c, K id) {
        return getAll(c).get(id);
    }

    @Override
    public int size(Connection c) {
        // Does not load anything: without a copy it asks the delegate directly.
        return cached.isPresent() ? cached.get().size() : delegate.size(c);
    }

    @Override
    public boolean containsKey(Connection c, K id) {
        return getAll(c).containsKey(id);
    }

    @Override
    public boolean isLoaded() {
        return cached.isPresent();
    }

    @Override
    public PoolHolder getSource() {
        return delegate.getSource();
    }

    @Override
    public String getMeta(String kind) {
        return delegate.getMeta(kind);
    }

    @Override
    public Pair<String, Set<String>> lookup(String kind, int length) {
        return delegate.lookup(kind, length);
    }
    
    public void reset() {
        cached = Optional.absent();
    }
    
    private String buildKey() {
        return keyPrefix + delegate.getSource().name();
    }
    
    private static final String keyPrefix = "".intern();

}
