/*
 * Abstract base for string-keyed caches whose storage lives in subclasses. The public get and peek
 * return null while the cache is disabled, add the configured key prefix, then hand the key to the
 * subclass's load or fetch. update builds on get and put: it reads a record, lets a visitor change
 * it in place, and writes it back. Prefix, enabled flag and timeout are fixed by the constructor
 * and read by subclasses through the protected fields.
 */
package com.lorlator.appl.cache;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public abstract class BaseCache<V> {

    /**
     * Static and package-visible, so every cache in the package shares this one formatter, built
     * once when the class loads.
     */
    static final DecimalFormat NUMBER_FORMAT;

    // the format pattern is stored encoded and decoded here
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 179;
                    break;
                case 1:
                    key = 149;
                    break;
                case 2:
                    key = 226;
                    break;
                case 3:
                    key = 150;
                    break;
                case 4:
                    key = 243;
                    break;
                case 5:
                    key = 249;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (119 ^ key));
            index++;
        } while (index < chars.length);
        NUMBER_FORMAT = new DecimalFormat(new String(chars).intern());
    }

    /**
     * Checked first in get and peek, so a disabled cache returns null there without calling load
     * or fetch.
     */
    protected final boolean enabled;
    protected final CacheConfig config;
    protected long timeout = 0;

    public BaseCache(boolean enabled, CacheConfig config, long timeout) {
        this.enabled = enabled;
        this.config = config;
        this.timeout = timeout;
    }

    /**
     * A null result can mean the cache is disabled, the key is null or the subclass found nothing;
     * callers cannot tell these apart.
     */
    public final V get(String key) {
        if(!enabled) return null;

        if(key == null) return null;

        return load(withPrefix(key));
    }

    public V peek(String key) {
        if(!enabled) return null;

        return fetch(withPrefix(key));
    }

    public abstract void flush();

    public abstract void describe(StringBuilder builder, Locale locale, boolean includeContent, boolean isHiddenAdmin, Map<String, Integer> hostMap);

    public abstract void clear();

    @Deprecated
    public abstract Set<Map.Entry<String, V>> entries();

    public abstract V put(String key, V value);

    public abstract void putAll(Map<String, V> map);

    public abstract boolean containsKey(String key);

    public abstract boolean containsAll(Collection<String> collection);

    public abstract boolean isEmpty();

    public abstract void removeAll(Collection<String> collection);

    public abstract Map<String, V> getAll(Iterable<String> keys);

    public CacheConfig getConfig() { return config; }

    /**
     * Adds the prefix only when missing, so a key passes through unchanged a second time: with
     * prefix "u:", "42" becomes "u:42" and "u:42" stays "u:42".
     */
    protected String withPrefix(String key) {
        return config.getPrefix() == null || key.startsWith(config.getPrefix())
                ? key
                : config
                .getPrefix()
                .concat(key.toString());
    }

    /**
     * Reverse of withPrefix: with prefix "u:", "u:42" becomes "42", while "42" is returned as is.
     */
    protected String withoutPrefix(String key) {
        return config.getPrefix() == null || !key.startsWith(config.getPrefix())
                ? key
                : key.replaceFirst(config.getPrefix(), "");
    }

    /**
     * Both receive a key already passed through withPrefix by get or peek.
     */
    protected abstract V load(String key);

    protected abstract V fetch(String key);

    /**
     * Does nothing when get returns null, so a disabled cache or a miss is never written. The
     * visitor changes the record in place, and put then stores it under the same key the caller
     * gave.
     */
    public <F> void update(String key, EntryVisitor<V, F> command, F argument) {
        V record = get(key);
        if(record == null) return;

        command.visit(record, argument);
        put(key, record);
    }

    public abstract <F> void forEachEntry(EntryVisitor<V, F> command);

    public abstract <F> void forEachMatching(EntryVisitor<V, F> command, Predicate<F> filter, String host, Collection<String> patterns);

    public boolean isEnabled() { return enabled; }

    public long getTimeout() { return this.timeout; }
}
