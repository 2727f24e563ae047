/*
 * Keeps values in an access-ordered LinkedHashMap under prefixed keys, each wrapped in a
 * CacheEntry that holds the unprefixed key and an expiry time. Reads go through fetch, which drops
 * an entry it finds expired, while flush and current sweep out all expired entries at once. Every
 * method that touches the map except forEachMatching is synchronized, because in an access-ordered
 * map even a get reorders entries.
 */
package com.lorlator.appl.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A cache held in memory: at most size values, each kept for expireInSeconds after it was put;
 * when full, the value used least recently goes first.
 */
public class MemoryCache<V> extends BaseCache<V> {

    final Map<String, CacheEntry<V>> entries;
    private final long expireMillis;

    public MemoryCache(int size, int expireInSeconds, boolean enabled, CacheConfig config, long timeout) {
        super(enabled, config, timeout);
        this.expireMillis = expireInSeconds * 1000L;
        final int maxSize = size;
        // The true flag orders the map by access, so get and put move an entry to the end; after
        // each put, removeEldestEntry drops the first entry once the map holds more than maxSize.
        // For example, with size 2, putting a and b, reading a, then putting c drops b.
        this.entries = new LinkedHashMap<String, CacheEntry<V>>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheEntry<V>> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized void flush() {
        long now = System.currentTimeMillis();
        // The same expiry time is used for the whole pass, so every entry is judged against one
        // moment.
        for (Iterator<CacheEntry> i = new CacheIterator(this); i.hasNext();) {
            if (i.next().isExpired(now)) {
                i.remove();
            }
        }
    }

    @Override
    public synchronized void describe(StringBuilder builder, Locale locale, boolean includeContent, boolean isHiddenAdmin, Map<String, Integer> hostMap) {
        // Counts entries whose expiry has passed but which have not been swept yet, since no flush
        // runs first.
        builder.append(config).append(": ").append(NUMBER_FORMAT.format(entries.size()));
        if (includeContent) {
            for (String key : entries.keySet()) {
                builder.append('\n').append(withoutPrefix(key));
            }
        }
        builder.append('\n');
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    @Override
    @Deprecated
    public synchronized Set<Map.Entry<String, V>> entries() {
        // Returns the entry set of a fresh copy built by current, so changes made through it do
        // not reach the cache.
        return current().entrySet();
    }

    @Override
    public synchronized V put(String key, V value) {
        // The expiry is the time of the put plus expireMillis; with expireInSeconds 30 an entry
        // lasts 30000 ms. Because isExpired uses <=, a value of 0 makes the entry count as expired
        // from its first read onwards.
        CacheEntry<V> old = entries.put(withPrefix(key), new CacheEntry<V>(key, value, System.currentTimeMillis() + expireMillis));
        return old == null ? null : old.getValue();
    }

    @Override
    public synchronized void putAll(Map<String, V> map) {
        for (Map.Entry<String, V> e : map.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public synchronized boolean containsKey(String key) {
        // Goes through fetch, so an expired entry counts as absent and is removed.
        return fetch(withPrefix(key)) != null;
    }

    @Override
    public synchronized boolean containsAll(Collection<String> collection) {
        for (String key : collection) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized boolean isEmpty() {
        return current().isEmpty();
    }

    @Override
    public synchronized void removeAll(Collection<String> collection) {
        for (String key : collection) {
            entries.remove(withPrefix(key));
        }
    }

    @Override
    public synchronized Map<String, V> getAll(Iterable<String> keys) {
        Map<String, V> result = new HashMap<>();
        for (String key : keys) {
            V value = fetch(withPrefix(key));
            if (value != null) {
                // The result is keyed by the caller's key, without the prefix.
                result.put(key, value);
            }
        }
        return result;
    }

    @Override
    protected synchronized V load(String key) {
        return fetch(key);
    }

    @Override
    protected synchronized V fetch(String key) {
        CacheEntry<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.isExpired(System.currentTimeMillis())) {
            entries.remove(key);
            return null;
        }
        return entry.getValue();
    }

    @Override
    public synchronized <F> void forEachEntry(EntryVisitor<V, F> command) {
        for (V value : current().values()) {
            // The visitor always gets a null argument.
            command.visit(value, null);
        }
    }

    @Override
    public <F> void forEachMatching(EntryVisitor<V, F> command, Predicate<F> filter, String host, Collection<String> patterns) {
        throw new UnsupportedOperationException();
    }

    /** The values not expired, by key without the prefix. */
    private Map<String, V> current() {
        flush();
        Map<String, V> result = new LinkedHashMap<>();
        for (CacheEntry<V> entry : entries.values()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
