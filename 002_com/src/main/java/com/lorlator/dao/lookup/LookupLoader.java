package com.lorlator.dao.lookup;

import com.lorlator.core.cache.Cache;

/**
 * Marker interface for caches of lookup results.
 */
public interface LookupLoader extends Cache<String, LookupResult>, CacheStore {

}
