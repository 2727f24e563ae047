/*
 * Contract shared by the caches here: attaching and evicting realms, clearing, the enabled state
 * and registration into a class-keyed map, plus a static lookup through a context manager's
 * handlers.
 */
package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Map;

public interface Cache2<K, V> {

    Cache2<K, V> attach(CacheConfig realm);

    void evict(CacheConfig realm);

    CacheConfig getOwner();

    void clear();

    void onChange(CacheConfig realm, Object oldValue, Object newValue);

    boolean isEnabled();

    void register(Connection conn, Map<Class<?>, Cache2<?, ?>> registry);

    static Cache2<?, ?> findCache(ContextManager owner, Class<?> type) {
        // Returns null when the manager or its handlers are null; otherwise the handlers' find
        // decides, so callers must handle a null result.
        return owner == null ? null : owner.getHandlers() == null ? null : owner.getHandlers().find(type);
    }
}
