/*
 * Iterates over a MemoryCache's entry values and locks the cache's monitor for each hasNext, next
 * and remove, so those steps don't interleave with other code synchronized on the same cache. The
 * entry last returned is held so that remove can also evict it.
 */
package com.lorlator.appl.cache;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

final class CacheIterator
implements Iterator<CacheEntry> {
    private final Iterator<CacheEntry> delegate;
    private final AtomicReference<CacheEntry> current;
    final MemoryCache owner;

    CacheIterator(MemoryCache outer) {
        this.owner = outer;
        this.delegate = outer.entries.values().iterator();
        this.current = new AtomicReference<>();
    }

    @Override
    public final boolean hasNext() {
        MemoryCache memoryCache = this.owner;
        synchronized (memoryCache) {
            return this.delegate.hasNext();
        }
    }

    @Override
    public final CacheEntry next() {
        synchronized (this.owner) {
            this.current.set(this.delegate.next());
            return this.current.get();
        }
    }

    @Override
    public final void remove() {
        // remove works only once after each next. current is cleared afterwards, so a second
        // remove throws IllegalStateException. The entry is removed from the map and then evicted,
        // both under the same lock.
        if (this.current.get() == null) {
            throw new IllegalStateException();
        }
        synchronized (this.owner) {
            this.delegate.remove();
            this.current.get().evict();
        }
        this.current.set(null);
    }
}
