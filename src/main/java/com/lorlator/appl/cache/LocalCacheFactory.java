package com.lorlator.appl.cache;

/**
 * Makes the caches of the application's regions: the configuration of a region, then a cache
 * held in this server's memory for it.
 */
public class LocalCacheFactory {

	/**
	 * The configuration of the region a cache descriptor names, for the given cache region and scope
	 * of the settings; the build's regions are the CacheConfig constants, so it is the descriptor.
	 */
	public CacheConfig createConfig(String region, String scope, boolean shared, CacheConfig descriptor) {
		return descriptor;
	}

	/** A new cache of the region, empty. */
	public <V> LocalCache<V> createCache(CacheConfig config, String scope, String options) {
		// Each call gives a separate, empty cache, so two caches of one region share no entries.
		return new LocalCache<>(config);
	}
}
