package com.lorlator.core.cache;

import com.google.common.base.Optional;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.AsyncExecutor;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base cache that delegates most operations to another {@link Lookup}.
 * It keeps the entries once loaded and hands a string built from the policy
 * name to the {@link AsyncExecutor}.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class WrappingCache<K, V> extends BaseCache<K, V> implements Lookup<K, V> {

    /** Delegate that performs the underlying load/get work. */
    protected final Lookup<K, V> delegate;

    /**
     * The entries once they have been loaded, absent otherwise.
     */
    protected Optional<Map<K, V>> loaded = Optional.absent();

    private static final String missingMessage;
    /**
     * Constructs the view wrapping the given {@link Lookup}.
     *
     * @param context The application context
     * @param enabled Whether this cache is enabled
     * @param delegate The underlying lookup implementation
     */
    public WrappingCache(ContextManager context, boolean enabled, Lookup<K, V> delegate) {
        super(context, enabled);
        this.delegate = delegate;
    }

    /**
     * Forgets the loaded entries and loads them afresh from the wrapped {@link Lookup}.
     */
    @Override
    public Map<K, V> loadMap(Connection c) {
        resetLoaded();
        return delegate.loadMap(c);
    }

    /**
     * Replaces the contents of the cache.
     * @param map a map of keys and values
     * @return the replaced cache entries
     */
    @Override
    public Map<K, V> replaceAll(Map<K, V> map) {
        delegate.replaceAll(map);
        loaded = Optional.of(map);
        return map;
    }

    /**
     * Returns all entries, loading them from the delegate on first use;
     * otherwise {@link #buildKey} is handed to the {@link AsyncExecutor}.
     *
     * @return map of key to value
     */
    @Override
    public Map<K, V> loadAll(Connection c) {
        var currentPrefix = BaseCache.getPrefix();
        if (isEnabled()) {
            if (!loaded.isPresent()) {
                loaded = Optional.of(delegate.loadAll(c));
                if (currentPrefix != null) {
                    return loaded.get();
                }
            }
            AsyncExecutor.getInstance().submit(this::buildKey);
            return loaded.get();
        } else {
            return new HashMap<>();
        }
    }

    @Override
    public Collection<V> values(Connection c) {
        return loadAll(c).values();
    }

    /**
     * Clears the underlying delegate and marks this view as not yet loaded.
     */
    @Override
    public void clear() {
        delegate.clear();
        loaded = Optional.absent();
    }

    /**
     * Gets a single value from the loaded entries.
     *
     * @param key the key
     * @return the mapped value or {@code null}
     */
    @Override
    public V lookup(Connection c, K key) {
        return loadAll(c).get(key);
    }

    /**
     * Returns the size of loaded values (if any) or proxies the delegate.
     *
     * @return an integer value describing the size
     */
    @Override
    public int size(Connection c) {
        return loaded.isPresent() ? loaded.get().size() : delegate.size(c);
    }

    /**
     * Checks whether a key exists in the loaded entries.
     *
     * @param key the key
     * @return true if present, false otherwise
     */
    @Override
    public boolean containsKey(Connection c, K key) {
        return loadAll(c).containsKey(key);
    }

    @Override
    public boolean isLoaded() {
        return loaded.isPresent();
    }

    @Override
    public CacheConfig getPolicy() {
        return delegate.getPolicy();
    }

    @Override
    public String getValue(String key) {
        return delegate.getValue(key);
    }

    @Override
    public Pair<String, Set<String>> lookupPair(String code, int hashCode) {
        return delegate.lookupPair(code, hashCode);
    }

    /**
     * Resets the internal "loaded" state to absent.
     */
    public void resetLoaded() {
        loaded = Optional.absent();
    }

    /**
     * Builds a string from the message and the delegate's policy name.
     */
    private String buildKey() {
        return missingMessage  + delegate.getPolicy().name();
    }

    static {
        missingMessage = decode("");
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
                        mask = 197;
                        break;
                    case 1:
                        mask = 130;
                        break;
                    case 2:
                        mask = 158;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 152;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 147;
                        break;
                }
                data[i] = (char) (data[i] ^ (179 ^ mask));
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
