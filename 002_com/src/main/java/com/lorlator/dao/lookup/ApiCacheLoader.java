/*
 * Caches lookup results for CachedLookupService and evicts entries when events arrive. initialize
 * registers it and, when enabled, subscribes to learning-object events; onEvent then drops either
 * the single code named by the event or everything tied to the event kind.
 */
package com.lorlator.dao.lookup;

import com.lorlator.core.ContextManager;
import com.lorlator.appl.event.EventKind;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.AbstractCache;
import com.lorlator.core.cache.ServiceLocator;

import java.sql.Connection;
import java.util.Map;

public class ApiCacheLoader extends AbstractCache<LookupResult> implements LookupLoader {

    public ApiCacheLoader(ContextManager context, ContextManager appContext, int maxCacheSize, int maxForceEvictSize, boolean enableLearning) {
        // Ties the cache to the API module event kind; sizes and the learning flag go to the base
        // cache unchanged.
        super(context, appContext, maxCacheSize, maxForceEvictSize, enableLearning, EventKind.API_MODULE);
    }


    @Override
    public void initialize(Connection con, Map<Class<?>, ServiceLocator<?, ?>> locators) {
        super.registerFor(locators, CachedLookupService.class);
        if (isEnabled()) {
            subscribe(EventKind.LEARNING_OBJECT);
        }
    }

    @Override
    public void onEvent(EventKind kind, Object target, Object extra) {
        String lookupKey = BatchLookupService.getLookupKey();
        switch (kind) {
            case LEARNING_OBJECT:
                // The target must be a String course code, otherwise the cast throws; it is
                // lowercased to match the keys of stored results.
                String id = ((String) target).toLowerCase();
                invalidate(id);
                if (lookupKey == null) {
                    break;
                }
                return;
            default:
                break;
        }
        // Reached for every other event kind, and for learning events when the shared lookup key
        // is null.
        invalidateAll(kind);
    }

}
