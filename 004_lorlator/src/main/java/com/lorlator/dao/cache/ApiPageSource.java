/*
 * A StringKeyCache of CachedPage values, built with the API_MODULE config and registered as the
 * page cache that PageFetcher looks up. When enabled, it is attached to the LEARNING_OBJECT realm,
 * and onChange drops entries as learning objects change.
 */
package com.lorlator.dao.cache;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.StringKeyCache;

import java.sql.Connection;
import java.util.Map;

public class ApiPageSource extends StringKeyCache<CachedPage> implements PageLoader {

    public ApiPageSource(ContextManager context, AccessContext globalContext, int timeout, int maxEntries,
            boolean resolveType) {
        super(context, globalContext, timeout, maxEntries, resolveType, CacheConfig.API_MODULE);
    }

    @Override
    public void register(Connection connection, Map<Class<?>, Cache2<?, ?>> map) {
        super.registerIfEnabled(map, PageFetcher.class);
        if (isEnabled()) {
            this.attach(CacheConfig.LEARNING_OBJECT);
        }
    }

    @Override
    public void onChange(CacheConfig realm, Object arg0, Object arg1) {
        String[] sc = BasePageLoader.getState();
        switch (realm) {
        case LEARNING_OBJECT:
            // Keys are stored lower-cased, so the changed code in arg0 is lower-cased before
            // removal, and arg0 must be a String here. With no shared state the method returns
            // after this single removal; with it set, the realm is evicted as well.
            this.removeKey(((String) arg0).toLowerCase());
            if (sc != null) {
                break;
            }
            return;
        default:
            break;
        }
        // Any realm other than LEARNING_OBJECT evicts its whole realm.
        this.evict(realm);
    }

}
