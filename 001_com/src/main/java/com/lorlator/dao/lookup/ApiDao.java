/*
 * Caches lookup results in a module cache and evicts entries on change events. register binds the
 * cache to LookupService and, when active, subscribes to learning-object events; handleEvent
 * evicts API-module items by lower-cased id and propagates the event.
 */
package com.lorlator.dao.lookup;

import com.lorlator.appl.module.DataSourceRef;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.ModuleCache;

import java.sql.Connection;
import java.util.Map;

public class ApiDao extends ModuleCache<LookupResult> implements CacheStore {

	public ApiDao(final ContextManager context, final DataSourceRef ds, final int size, final int expires, final boolean shared) {
		super(context, ds, size, expires, shared, CacheConfig.API_MODULE);
	}

	@Override
	public void register(final Connection connection, final Map<Class<?>, Cache2<?, ?>> dependencies) {
		super.bind(dependencies, LookupService.class);
		if (isActive())
			subscribe(CacheConfig.LEARNING_OBJECT);
	}

	@Override
	public void handleEvent(final CacheConfig moduleName, final Object item, final Object context) {
		final String tag = BaseLookup.getCurrentTag();
		switch (moduleName) {
		case API_MODULE:
			// Results are stored under lower-cased item ids, so the id is lower-cased before
			// eviction to hit the same entry.
			final String objectId = ((String) item).toLowerCase();
			evict(objectId);
			// With no current tag an API-module event ends after eviction; with a tag set it falls
			// through and is propagated like any other module.
			if (tag == null)
				return;
			// falls through
		default:
			propagate(moduleName);
		}
	}
}
