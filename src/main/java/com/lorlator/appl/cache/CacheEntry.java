package com.lorlator.appl.cache;

/**
 * A value held by a memory cache, with the time after which it has expired.
 */
public class CacheEntry<V> {

    private final String key;
    private V value;
    private long expiresAt;

    public CacheEntry(String key, V value, long expiresAt) {
        this.key = key;
        this.value = value;
        this.expiresAt = expiresAt;
    }

    public String getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public boolean isExpired(long now) {
        // An entry expires at exactly expiresAt, not only after it.
        return expiresAt <= now;
    }

    /** Drops the value; the entry counts as expired from now on. */
    public void evict() {
        value = null;
        // Setting this to 0 makes isExpired true for any positive time.
        expiresAt = 0L;
    }
}
