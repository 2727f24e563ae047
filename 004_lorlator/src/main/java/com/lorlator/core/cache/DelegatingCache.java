/*
 * Wraps another MapCache and keeps its own copy of the delegate's full map. The copy is filled on
 * the first loadAll and reused by later reads until clear, invalidate, load or replaceAll changes
 * it. get2, containsKey2 and values2 all go through loadAll, while size2 answers from the copy
 * when one is present and otherwise asks the delegate without loading. Raw lookups, search and the
 * owning realm go straight to the delegate. When the cache is disabled, loadAll returns a new
 * empty map on each call and nothing is cached.
 */
package com.lorlator.core.cache;

import com.google.common.base.Optional;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class DelegatingCache<K, V> extends AbstractCache<K, V> implements MapCache<K, V> {
    private static final String errorMessage;

    static {
        errorMessage = decode("");
    }

    protected final MapCache<K, V> delegate;

    /**
     * Storage to cache looked-up data.
     */
    protected Optional<Map<K, V>> cached = Optional.absent();

    public DelegatingCache(ContextManager owner, boolean enabled, MapCache<K, V> delegate0) {
        super(owner, enabled);
        delegate = delegate0;
    }

    @Override
    public Map<K, V> load(Connection connection) {
        // The local copy is dropped first so that the next loadAll fetches again; the map loaded
        // here is returned but not kept locally.
        invalidate();
        return delegate.load(connection);
    }

    @Override
    public Map<K, V> replaceAll(Map<K, V> items) {
        delegate.replaceAll(items);
        // The caller's own map becomes the local copy, so later changes the caller makes to it
        // show up in reads.
        cached = Optional.of(items);
        return items;
    }

    @Override
    public Map<K, V> loadAll(Connection connection) {
        // The flag is read before loading. A first load with the flag at zero returns without
        // tracing; every other path reaches the trace call.
        int i = getInitFlag();
        if (!isEnabled()) {
            return new HashMap<>();
        }
        if (!cached.isPresent()) {
            cached = Optional.of(delegate.loadAll(connection));
			if (i == 0) {
				return cached.get();
			}
		}
		// A method reference is passed, so the trace text is built by buildKey from the stored
		// prefix and the delegate's realm name.
		com.lorlator.util.trace.Tracer.getInstance().trace(this::buildKey);
        return cached.get();
    }

    @Override
    public Collection<V> values2(Connection connection) {
        return loadAll(connection).values();
    }

    @Override
    public void clear() {
        // Both levels are cleared, so the next loadAll goes back to the delegate.
        delegate.clear();
        cached = Optional.absent();
    }

    @Override
    public V get2(Connection connection, K key) {
        return loadAll(connection).get(key);
    }

    @Override
    public int size2(Connection connection) {
        // Counting does not force a full load: without a local copy the delegate is asked
        // directly.
        return cached.isPresent() ? cached.get().size() : delegate.size2(connection);
    }

    @Override
    public boolean containsKey2(Connection connection, K key) {
        return loadAll(connection).containsKey(key);
    }

    @Override
	public boolean isLoaded() {
        return cached.isPresent();
    }

    @Override
    public CacheConfig getOwner() {
        return delegate.getOwner();
    }

    @Override
    public String lookupRaw(String key) {
        return delegate.lookupRaw(key);
    }

    @Override
    public Pair<String, Set<String>> find(String key, int flags) {
        return delegate.find(key, flags);
    }

    /**
     * Drops the locally cached data.
     */
    public void invalidate() {
        cached = Optional.absent();
    }

    private String buildKey() {
		return errorMessage + delegate.getOwner().name();
    }

    // Reverses the XOR encoding of the class's string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 7 and combined with a
        // fixed value; applying the method twice returns the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 2;
                    break;
                case 4:
                    key = 174;
                    break;
                case 5:
                    key = 109;
                    break;
                default:
                    key = 242;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (37 ^ key));
        }
        return new String(chars).intern();
    }
}
