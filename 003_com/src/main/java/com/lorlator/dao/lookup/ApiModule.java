/*
 * Caches lookup results as a store cache configured by CacheConfig.API_MODULE and serves as a
 * LookupService for BatchLookup. load passes BatchLookup.class as the registry key. When enabled,
 * it also registers for LEARNING_OBJECT, which onChange handles by dropping one lowercased key.
 */
package com.lorlator.dao.lookup;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.cache.CacheFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.StoreCache;

import java.sql.Connection;
import java.util.Map;

public class ApiModule extends StoreCache<LookupResult> implements LookupService {

	public ApiModule(ContextManager ac,
			CacheFactory policy,
			int expireState,
			int upcomingExpire,
			boolean enabled) {
		super(ac, policy, expireState, upcomingExpire, enabled, 
				CacheConfig.API_MODULE);
	}

	@Override
	public void load(Connection con, Map<Class<?>, Cache<?, ?>> cache) {
		super.putIfEnabled(cache, BatchLookup.class);
		if (isEnabled()) register(CacheConfig.LEARNING_OBJECT);
	}

	@Override
	public void onChange(CacheConfig param, Object oldData, Object newData) {
		String marker = BaseLookup.getPolicy();
		switch (param) {
		case LEARNING_OBJECT: 
			remove(((String) oldData).toLowerCase());
			// When the shared marker is null, this case falls through, so the whole
			// LEARNING_OBJECT configuration is invalidated rather than only the one key.
			if (marker != null) break;
		default: invalidate(param);
		}
	}
}
