/*
 * Keeps values in memory in a Guava cache that drops each entry a fixed number of seconds after it
 * was written and holds at most a set number of entries. The public key methods store and find
 * entries under addPrefix(key), while lookup and lookupDirect use the key exactly as given. The
 * update methods never change a value here; they drop every entry instead.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.cache.CacheConfig;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The near tier of a {@link TieredCache}: values kept in memory for a short time (the back ttl, in
 * seconds) and up to a number of entries. Fetching a key evicts it, so the next read goes to the
 * front tier again.
 */
class BackCache<V> extends AbstractCache<V> {

    private final Cache<String, V> entries;

    BackCache(final int backTtl, final int backMaxSize, final boolean enabled, final CacheConfig config, final long ttl) {
        super(enabled, config, ttl);
        // Expiry counts from the write, not from reads: with backTtl 30, an entry put at second 0
        // is gone by second 30 however often it is read.
        this.entries = CacheBuilder.newBuilder()
                .expireAfterWrite(backTtl, TimeUnit.SECONDS)
                .maximumSize(backMaxSize)
                .build();
    }

    @Override
    public void flush() {
        // cleanUp only carries out Guava's pending removal of expired or evicted entries; live
        // entries stay, unlike clear.
        entries.cleanUp();
    }

    @Override
    public void appendDescription(final StringBuilder builder, final Locale locale, final boolean printkeys, final boolean estimateMemory, final Map<String, Integer> sizes) {
        // Guava's size is approximate and can still count expired entries that have not yet been
        // cleaned up.
        builder.append(numberFormat.format(entries.size()));
        if (printkeys) {
            builder.append(' ').append(entries.asMap().keySet());
        }
    }

    @Override
    public void clear() {
        entries.invalidateAll();
    }

    @Override
    @Deprecated
    public Set<Map.Entry<String, V>> entrySet() {
        return entries.asMap().entrySet();
    }

    @Override
    public V put(final String key, final V value) {
        // Entries are stored under the prefixed key, so containsKey, removeAll and invalidateAll
        // must apply the same prefix to find them.
        final String prefixed = addPrefix(key);
        // The old value is read before the put so it can be returned as Map.put would; it is null
        // when the key is absent or has expired.
        final V old = entries.getIfPresent(prefixed);
        entries.put(prefixed, value);
        return old;
    }

    @Override
    public void putAll(final Map<String, V> values) {
        for (final Map.Entry<String, V> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public boolean containsKey(final String key) {
        // A null key answers false here and never reaches getIfPresent, which rejects null keys.
        return key != null && entries.getIfPresent(addPrefix(key)) != null;
    }

    @Override
    public boolean removeAll(final Collection<String> keys) {
        boolean removed = false;
        for (final String key : keys) {
            // asMap().remove returns the removed value, so the result is true if at least one key
            // was present; the loop still goes over every key.
            removed |= entries.asMap().remove(addPrefix(key)) != null;
        }
        return removed;
    }

    @Override
    public boolean isEmpty() {
        return entries.size() == 0;
    }

    @Override
    public void invalidateAll(final Collection<String> keys) {
        for (final String key : keys) {
            entries.invalidate(addPrefix(key));
        }
    }

    @Override
    protected V lookup(final String key) {
        return entries.getIfPresent(key);
    }

    @Override
    protected V lookupDirect(final String key) {
        // Reading also removes the entry, so each value is handed out once and the next read
        // misses.
        return entries.asMap().remove(key);
    }

    /**
     * The front tier applies the update; the copies kept here are dropped, to be read again.
     */
    @Override
    public <F> void applyAll(final ValueUpdater<V, F> updater) {
        entries.invalidateAll();
    }

    @Override
    public <F> void applyAllMatching(final ValueUpdater<V, F> updater, final Predicate<F> comparator, final String key, final Collection<String> keys) {
        // The predicate and keys are ignored: every entry is dropped, not only the matching ones.
        entries.invalidateAll();
    }
}
