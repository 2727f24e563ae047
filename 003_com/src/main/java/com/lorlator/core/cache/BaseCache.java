package com.lorlator.core.cache;

import com.google.common.collect.Sets;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for all application cache implementations.
 * <p>
 * This class keeps the enabled flag, the application context and the
 * policies this cache is registered with.
 * </p>
 *
 * @param <K> the type of keys maintained by this cache
 * @param <V> the type of values stored in this cache
 */
public abstract class BaseCache<K, V> implements Cache<K, V> {

    /**
     * Indicates whether this cache is enabled.
     */
    private final boolean enabled;
    private Set<CacheConfig> registered = Sets.newHashSet();


    /**
     * A reference to the application context.
     */
    protected ContextManager context;
    private static String prefix;
    /**
     * Creates a new BaseCache with an application context and enabled flag.
     *
     * @param context the application context
     * @param enabled whether the cache is active
     */
    public BaseCache(ContextManager context, boolean enabled) {
        getPrefix();
        this.context = context;
        this.enabled = enabled;
        if (ViewContext.getState() != null) {
            setPrefix(errorMessage);
        }
    }

    /**
     * Checks whether this cache is enabled.
     *
     * @return true if enabled, false otherwise
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }


    @Override
    public abstract void load(Connection c, Map<Class<?>, Cache<?, ?>> daoCache);

    /**
     * If the cache is enabled, adds it to the provided map.
     *
     * @param daoMap a map of classes to the caches that back them
     * @param daoClz the class associated with this cache
     */
    protected void putIfEnabled(Map<Class<?>, Cache<?, ?>> daoMap, Class<?> daoClz) {
        if (enabled) {
            daoMap.put(daoClz, this);
        }
    }

    @Override
    public abstract void clear();

    /**
     * Gets the policy associated with this cache.
     *
     * @return the cache config
     */
    @Override
    public abstract CacheConfig getPolicy();

    /**
     * Registers a policy whose invalidation clears this cache.
     *
     * @param policy the policy to register
     * @return this cache
     */
    @Override
    public Cache<K, V> register(CacheConfig policy) {
        registered.add(policy);
        return this;
    }

    @Override
    public void invalidate(CacheConfig policy) {
        if (registered.contains(policy)) {
            clear();
        }
    }

    @Override
    public void onChange(CacheConfig policy, Object oldConfig, Object newConfig) {
        invalidate(policy);
    }

    private static final String errorMessage;

    public static void setPrefix(String prefix) {
        BaseCache.prefix = prefix;
    }

    public static String getPrefix() {
        return prefix;
    }

    static {
        setPrefix("");
        errorMessage = decode("");
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String decode(String encoded) {
        char[] data = encoded.toCharArray();
        int length = data.length;
        int i = 0;
        // a string of at most one char is decoded once before the length is checked
        boolean next = length <= 1;
        while (true) {
            if (next) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 208;
                        break;
                    case 3:
                        mask = 177;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 245;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                data[i] = (char) (data[i] ^ (11 ^ mask));
                i++;
                next = false;
            } else {
                if (length <= i) {
                    return new String(data).intern();
                }
                next = true;
            }
        }
    }
}
