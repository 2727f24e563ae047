package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

/**
 * Memoises values read from results, in one cache per field, keyed by the lookup string.
 */
public abstract class CachedLookup {

	// caches the looked-up value per field and lookup key
	protected String resolveCached(IndexField key, Map<IndexField, Cache<String, String>> lookups, ResultPopulator<IndexField, UserRecord> rp, String lookup) {
		Cache<String, String> c = lookups.get(key);

		// The cache for a field is created on first use and stored in the shared map, so later
		// calls reuse it.
		if (c == null) {
			c = CacheBuilder.newBuilder().concurrencyLevel(1).build();
			lookups.put(key, c);
		}

		String locloc = c.getIfPresent(lookup);

		// A miss reads the field from the current result and stores a non-null value under the lookup key.
		if (locloc == null) {
			locloc = rp.getFieldValue(key);
			if (locloc != null) {
				c.put(lookup, locloc);
			}
		}

		return locloc;
	}
}
