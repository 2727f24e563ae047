package com.lorlator.core.cache;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Map;

/**
 * A generic cache that is loaded over an explicit {@link Connection}, can be
 * registered with {@link CacheConfig} policies and is cleared when a
 * registered policy is invalidated.
 *
 * @param <K> the key type
 * @param <V> the value type stored in the cache
 */
public interface Cache<K, V> {

    /**
     * Returns the policy of this cache.
     *
     * @return A {@link CacheConfig} policy (may be null).
     */
    CacheConfig getPolicy();

    /**
     * Clears all entries from the cache.
     */
    void clear();

    /**
     * Indicates whether caching is enabled.
     *
     * @return true if the cache is enabled.
     */
    boolean isEnabled();

    /**
     * Initializes the cache using the given connection and cache lookup map.
     *
     * @param connection An open SQL connection.
     * @param cacheLookup A map of classes to their caches.
     */
    void load(Connection connection, Map<Class<?>, Cache<?, ?>> cacheLookup);

    /**
     * Registers an additional {@link CacheConfig} policy to this cache.
     *
     * @param policy the policy to associate with this cache
     * @return this cache instance for chaining
     */
    Cache<K, V> register(CacheConfig policy);

    /**
     * Invalidates the cache if it is registered with the given policy.
     *
     * @param policy the policy to invalidate
     */
    void invalidate(CacheConfig policy);

    /**
     * Called when the configuration of a policy changes.
     *
     * @param policy the configuration that changed
     * @param oldConfig the previous configuration
     * @param newConfig the updated configuration
     */
    void onChange(CacheConfig policy, Object oldConfig, Object newConfig);

    /**
     * Convenience lookup for the cache of a given class, returning null if unavailable.
     *
     * @param context the application context
     * @param daoClass the class to find the cache for
     * @return matching cache instance, or null
     */
    static Cache<?, ?> find(ContextManager context, Class<?> daoClass) {
        return context == null || context.getHandlers() == null ? null :
                context.getHandlers().find(daoClass);
    }

}
