package com.lorlator.appl.cache;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The regions of the shared cache, one a {@link CacheConfig}, each keeping its entries until reset.
 */
public class PoolManager {

	public static final PoolManager SHARED = new PoolManager();

	/**
	 * The constructor gives every CacheConfig a region, so reset always finds one; a null config
	 * throws NullPointerException.
	 */
	private final Map<CacheConfig, Map<String, Object>> regions = new EnumMap<CacheConfig, Map<String, Object>>(CacheConfig.class);

	public PoolManager() {
		for (CacheConfig config : CacheConfig.values()) {
			regions.put(config, new ConcurrentHashMap<String, Object>());
		}
	}

	/** Drops the entries of the region, so that they are read again. */
	public void reset(final CacheConfig config) {
		regions.get(config).clear();
	}
}
