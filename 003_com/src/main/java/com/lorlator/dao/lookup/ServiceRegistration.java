/*
 * Wraps an existing StringCache of LookupResult as a LookupService.
 */
package com.lorlator.dao.lookup;

import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.DelegatingCache;
import com.lorlator.core.cache.StringCache;

import java.sql.Connection;
import java.util.Map;

public class
ServiceRegistration
extends DelegatingCache<LookupResult> 
implements LookupService {

	public ServiceRegistration(StringCache<LookupResult> cache) {
		super(cache);
	}


	@Override
	public void load(Connection con, Map<Class<?>, 
			Cache<?, ?>> cache) {
		// Registers without checking anything, under BatchLookup.class, the key that BatchLookup's
		// constructor looks up, so BatchLookup can wrap this cache in a ServiceBackedLookup.
		cache.put(BatchLookup.class, this);
	}

}
