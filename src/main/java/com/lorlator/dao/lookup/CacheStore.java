package com.lorlator.dao.lookup;

import java.util.Collection;
import java.util.Map;

/**
 * The cache of lookup results, keyed by the lower-cased lookup key.
 */
public interface CacheStore {

	/** The results cached under the keys given; keys not cached are left out. */
	Map<String, LookupResult> getAll(Collection<String> keys);

	/** Caches the results given under their keys. */
	void putAll(Map<String, LookupResult> results);
}
