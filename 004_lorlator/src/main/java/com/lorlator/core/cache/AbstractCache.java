/*
 * Base for caches whose enabled flag is fixed at construction. An enabled cache adds itself to a
 * class-keyed registry, and a cache clears all its data when a realm attached to it is evicted or
 * changes. Subclasses supply registration, clearing and the owning realm. A static integer flag,
 * shared by all instances, is read and rewritten by each constructor that runs while no view
 * context is current.
 */
package com.lorlator.core.cache;

import com.google.common.collect.Sets;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCache<K, V> implements Cache2<K, V> {

    protected ContextManager owner;
    private final boolean enabled;
    private Set<CacheConfig> trackedKeys = Sets.newHashSet();
    /**
     * Shared by every cache of this class; it starts at zero and changes only through setInitFlag.
     */
    private static int initFlag;

    static {
        if (getInitFlag() != 0) {
            setInitFlag(28);
	}
    }

    public static void setInitFlag(int initFlag) {
		AbstractCache.initFlag = initFlag;
	}

	public static int getInitFlag() {
		return initFlag;
	}

	public AbstractCache(ContextManager owner0, boolean enabled0) {
        owner = owner0;
        int initFlag0 = defaultInitValue();
        enabled = enabled0;
        // Worked trace with no current view: a flag of 0 gives defaultInitValue 86, so the flag
        // becomes 87; the next such construction sees 87, gets 0 and sets the flag to 1, where
        // later constructions keep it.
        if (ViewContext.current() == null) {
            setInitFlag(++initFlag0);
        }
    }

    @Override
	public boolean isEnabled() {
        return enabled;
    }

    /**
     * Registers this cache.
     *
     * @param conn Data connection
     * @param target Map of caches by class
     */
    public abstract void register(Connection conn, Map<Class<?>, Cache2<?, ?>> target);

    /**
     * A disabled cache leaves the map untouched; an enabled one replaces any entry already stored
     * under the same class.
     */
    protected void registerIfEnabled(Map<Class<?>, Cache2<?, ?>> target, Class<?> clazz) {
        if (enabled) {
            target.put(clazz, this);
        }
    }

    @Override
    public Cache2<K, V> attach(CacheConfig realm) {
        // Attaching the same realm twice has no further effect because this is a set; returns this
        // so calls can be chained.
        trackedKeys.add(realm);
        return this;
    }

    @Override
    public void evict(CacheConfig realm) {
        // Eviction is all-or-nothing: an attached realm wipes the whole cache through clear(), and
        // any other realm is ignored.
        if (trackedKeys.contains(realm)) {
            clear();
        }
    }

    @Override
    public void onChange(CacheConfig realm, Object oldValue, Object newValue) {
        // The old and new values are not inspected; any change to an attached realm simply clears
        // the cache.
        evict(realm);
    }

    @Override
    public abstract void clear();

	public static int defaultInitValue() {
		return getInitFlag() == 0 ? 0 + 86 : 0;
	}

	@Override
	public abstract CacheConfig getOwner();
}
