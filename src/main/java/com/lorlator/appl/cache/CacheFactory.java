package com.lorlator.appl.cache;

/**
 * The backend a cache keeps its entries in: it makes the store of each cache, sized and
 * configured as the cache asks.
 */
public interface CacheFactory {

	/**
	 * A store of at most max entries, of which percentAvailable percent stay free, keeping
	 * statistics when asked, for the cache of the given policy.
	 */
	<V> KeyValueStore<V> createStore(int max, int percentAvailable, boolean statsEnabled, CacheConfig policy);
}
