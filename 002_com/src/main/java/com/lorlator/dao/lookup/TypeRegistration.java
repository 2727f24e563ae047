/*
 * Wraps another cache via CacheAdapter and, on initialize, registers itself in the locator map
 * under CachedLookupService, so that class's constructor finds it and routes lookups through
 * DelegatingLookupService.
 */
package com.lorlator.dao.lookup;

import com.lorlator.core.cache.Cache;
import com.lorlator.core.cache.CacheAdapter;
import com.lorlator.core.cache.ServiceLocator;

import java.sql.Connection;
import java.util.Map;

/**
 * Registers this cache for {@link CachedLookupService}.
 */
public class TypeRegistration extends CacheAdapter<LookupResult> implements LookupLoader {
    public TypeRegistration(Cache<LookupResult> load) {
        super(load);
    }

    @Override
    public void initialize(Connection con, Map<Class<?>, ServiceLocator<?, ?>> locators) {
        // put replaces any locator already registered for that class.
        locators.put(CachedLookupService.class, this);
    }

}
