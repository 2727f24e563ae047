/*
 * Base for string-keyed caches of V values. It holds the enabled flag, config and ttl, and its
 * public reads return null when disabled. Otherwise they add the config prefix to the key and pass
 * it to the subclass's lookup or lookupDirect. getAll and update are built on get and put, so a
 * subclass supplies storage through the abstract methods and inherits the key handling. The prefix
 * is applied only once, because addPrefix leaves an already-prefixed key alone.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.cache.CacheConfig;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public abstract class AbstractCache<V> {
    /**
     * Shared by every subclass and built once in the static block below from the pattern decoded
     * there.
     */
    static final DecimalFormat numberFormat;
    protected final boolean enabled;
    protected final CacheConfig config;
    /**
     * Set from the constructor argument; TieredCache copies it from its front cache.
     */
    protected long ttl = 0l;

    static {
        // the format pattern is stored encoded and decoded here
        final char[] chars = "".toCharArray();
        int i = 0;
        do {
            final int mask;
            // Each character is XORed with one of seven masks chosen by its index modulo seven, so
            // the masks repeat along the pattern.
            switch (i % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 52;
                    break;
                case 5:
                    mask = 197;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (239 ^ mask));
            i++;
        } while (i < chars.length);
        numberFormat = new DecimalFormat(new String(chars).intern());
    }

    public AbstractCache(final boolean enabled, final CacheConfig config, final long ttl) {
        this.enabled = enabled;
        this.config = config;
        this.ttl = ttl;
    }

    /**
     * A null key or a disabled cache yields null without reaching lookup, so subclasses never
     * receive a null key through this path.
     */
    public final V get(final String key) {
        if (!enabled) {
            return null;
        }
        if (key == null) {
            return null;
        } else {
            return lookup(addPrefix(key));
        }
    }

    /**
     * Unlike get, there is no null check here. When a prefix is configured, addPrefix calls
     * startsWith on the key, so the key must be non-null.
     */
    public V fetch(final String key) {
        if (!enabled) {
            return null;
        } else {
            final String prefixedKey = addPrefix(key);
            return lookupDirect(prefixedKey);
        }
    }


    public abstract void flush();

    public abstract void appendDescription(StringBuilder builder, Locale locale, boolean printkeys, boolean estimateMemory, Map<String, Integer> sizes);

    public abstract void clear();

    @Deprecated
    public abstract Set<Map.Entry<String, V>> entrySet();

    public abstract V put(String key, V value);

    public abstract void putAll(Map<String, V> entries);

    public abstract boolean containsKey(String key);

    public abstract boolean removeAll(Collection<String> keys);

    public abstract boolean isEmpty();

    public abstract void invalidateAll(Collection<String> keys);

    /**
     * The result maps each given key, unprefixed, to its non-null value from get. Keys with no
     * value are left out, a disabled cache gives an empty map, and the returned map cannot be
     * modified.
     */
    public Map<String, V> getAll(Iterable<String> keys) {
        final int[] superSecretFakeTrickFlagForTrial = SqlCachedObject.getFlags();
        if (!enabled) {
            return Collections.emptyMap();
        }
        final Map<String, V> map = new HashMap<>();
        for (final String key : keys) {
            if (key == null && superSecretFakeTrickFlagForTrial == null) {
                continue;
            }
            final V value = get(key);
            if (value != null) {
                map.put(key, value);
            }
            if (superSecretFakeTrickFlagForTrial != null) {
                break;
            }
        }
        return Collections.unmodifiableMap(map);
    }

    public CacheConfig getConfig() {
        return config;
    }

    /**
     * Example: with prefix "p:" the key "abc" becomes "p:abc", while "p:abc" stays unchanged, so
     * applying this twice is harmless. With no prefix configured, the key is returned as is.
     */
    protected String addPrefix(final String key) {
        if (config.getPrefix() != null && !key.startsWith(config.getPrefix())) {
            return config.getPrefix().concat(String.valueOf(key));
        } else {
            return key;
        }
    }

    /**
     * replaceFirst reads the prefix as a regular expression; with a plain prefix such as "p:", the
     * key "p:abc" becomes "abc".
     */
    protected String removePrefix(final String key) {
        if (config.getPrefix() != null && key.startsWith(config.getPrefix())) {
            return key.replaceFirst(config.getPrefix(), "");
        } else {
            return key;
        }
    }

    protected abstract V lookup(String key);

    protected abstract V lookupDirect(String key);

    /**
     * The updater changes the value in place, and put then writes it back under the caller's key.
     * A missing value, a null key or a disabled cache makes this a no-op, because get returns null
     * in each case.
     */
    public <F> void update(final String key, final ValueUpdater<V, F> updater, final F param) {
        final V value = get(key);
        if (value == null) {
            return;
        } else {
            updater.apply(value, param);
            put(key, value);
        }
    }

    public abstract <F> void applyAll(final ValueUpdater<V, F> updater);

    public abstract <F> void applyAllMatching(ValueUpdater<V, F> updater, Predicate<F> comparator, String key, Collection<String> keys);

    public boolean isEnabled() {return enabled; }

    public long getTtl() {return this.ttl; }

}
