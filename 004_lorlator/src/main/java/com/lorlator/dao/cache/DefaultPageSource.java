/*
 * Exposes another StringCache of CachedPage as a PageLoader by forwarding to it. On register it
 * always puts itself in the map under PageFetcher.class, with no enabled check, replacing any
 * earlier entry there.
 */
package com.lorlator.dao.cache;

import com.lorlator.core.cache.Cache2;
import com.lorlator.core.cache.ForwardingCache;
import com.lorlator.core.cache.StringCache;

import java.sql.Connection;
import java.util.Map;

public class DefaultPageSource extends ForwardingCache<CachedPage> implements PageLoader {
    public DefaultPageSource(StringCache<CachedPage> delegate) {
        super(delegate);
    }

    @Override
    public void register(Connection connection, Map<Class<?>, Cache2<?, ?>> caches) {
        caches.put(PageFetcher.class, this);
    }
}
