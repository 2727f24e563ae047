/*
 * Holds the enable switch and change-watching shared by caches. A cache registers itself in a
 * class-keyed map only when enabled, remembers the sources passed to watch, and invalidates itself
 * when onChange or onEvent reports one of them; loading, invalidation and the source are left to
 * subclasses.
 */
package com.lorlator.core.cache;

import com.google.common.collect.Sets;
import com.lorlator.appl.store.PoolHolder;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public abstract class CacheBase<K, V> implements Cache2<K, V> {
    
    private final boolean enabled;
    /**
     * A set, so watching the same source twice has no extra effect.
     */
    private Set<PoolHolder> watched = Sets.newHashSet();
    protected ContextManager context;
    // Shared marker array; subclasses branch on whether it is set.
    private static String[] flags;

    static {
        if (getFlags() == null) setFlags(new String[4]);
    }

    @Override
    public abstract void invalidate();

    @Override
    public abstract PoolHolder getSource();

    public CacheBase(ContextManager context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        // The array is static, so any construction made while ViewContext has flags replaces it,
        // with a two-element array, for every subclass.
        if (ViewContext.getFlags() != null) setFlags(new String[2]);
    }
    
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public abstract void load(final Connection conn, final Map<Class<?>, Cache2<?, ?>> repo);

    protected void register(Map<Class<?>, Cache2<?, ?>> cache, Class<?> cls) {
        if (enabled) cache.put(cls, this);
    }
    
    @Override
    public Cache2<K, V> watch(PoolHolder source) {
        watched.add(source);
        return this;
    }

    @Override
    public void onChange(PoolHolder source) {
        // Changes from sources never passed to watch are ignored.
        if (watched.contains(source)) invalidate();
    }
    
    @Override
    public void onEvent(PoolHolder source, Object before, Object after) {
        onChange(source);
    }

    public static void setFlags(String[] flags) {
        CacheBase.flags = flags;
    }

    public static String[] getFlags() {
        return flags;
    }

}
