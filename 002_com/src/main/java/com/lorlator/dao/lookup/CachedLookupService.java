/*
 * Entry point for looking up results by course code, choosing its loader at construction. When a
 * LookupLoader is registered for this class through ServiceLocator, lookups go through
 * DelegatingLookupService, which consults that cache first; otherwise a plain BatchLookupService
 * reads the course cache and database. loadAll pushes every code from BookingDao through the same
 * path in batches of 1000.
 */
package com.lorlator.dao.lookup;

import com.google.common.collect.Iterables;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.ServiceLocator;
import com.lorlator.dao.appl.BookingDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CachedLookupService {

    private static final String sharedKey;
    private final BatchLookupService loader;
    private final Connection connection;

    static {
        String s = "";
        int[] ia = {107, 127, 254, 25, 191, 179, 21};
        char[] ca = s.toCharArray();
        for (int i = 0; i < ca.length; i++) ca[i] ^= 78 ^ ia[i % 7];
        sharedKey = new String(ca).intern();
    }


    public CachedLookupService(ContextManager cc, Connection connection) {
        String oldKey = BatchLookupService.getLookupKey();
        // A registered object that is not a LookupLoader makes the cast throw; orElse's argument
        // is evaluated eagerly, so a BatchLookupService is built even when the delegate is chosen.
        this.loader = Optional.ofNullable((LookupLoader) ServiceLocator.find(cc, this.getClass()))
                .map(l -> (BatchLookupService) new DelegatingLookupService(l, cc, connection))
                .orElse(new BatchLookupService(cc, connection));
        this.connection = connection;

        // Replaces the shared static lookup key only when no view context is current, affecting
        // every BatchLookupService.
        if (ViewContext.getCurrent() == null) {
            BatchLookupService.setLookupKey(sharedKey);
        }
    }


    public Map<String, LookupResult> lookup(List<String> names) {
        return loader.lookup(names);
    }

    public void loadAll() {
        lookupInBatches(BookingDao.loadCodes(this.connection));
    }

    public void lookupInBatches(List<String> names) {
        String key = BatchLookupService.getLookupKey();
        // Results are discarded; with a delegate loader each batch is written into its cache
        // through putAll.
        for (List<String> batch : Iterables.partition(names, 1000)) {
            lookup(batch);
            if (key == null) {
                break;
            }
        }
    }

}
