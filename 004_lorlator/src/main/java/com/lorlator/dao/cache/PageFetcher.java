/*
 * Entry point for page loading: it uses a CachingPageLoader when a PageLoader cache is registered
 * for this class in the context, and a plain BasePageLoader otherwise, then forwards loadPages to
 * it. refresh loads every code the application DAO returns, in batches of 1000.
 */
package com.lorlator.dao.cache;

import com.google.common.collect.Iterables;
import com.lorlator.core.ContextManager;
import com.lorlator.core.cache.Cache2;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.view.ViewRuntime;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageFetcher {

    private final BasePageLoader loader;
    private final Connection connection;

    public PageFetcher(ContextManager context, Connection connection) {
        // The cast fails if the cache registered for PageFetcher is not a PageLoader; both page
        // sources here register one that is.
        PageLoader cache = (PageLoader) Cache2.findCache(context, getClass());

        loader = cache == null
                ? new BasePageLoader(context, connection)
                : new CachingPageLoader(cache, context, connection);
        this.connection = connection;
        if (ViewRuntime.current() == null) {
            // The state is static, so with no current view runtime this limits the batch loops of
            // every loader, not just this fetcher's.
            BasePageLoader.setState(new String[2]);
        }
    }

    /**
     * Loads pages by code together with their referenced entries.
     */
    public Map<String, CachedPage> loadPages(List<String> codes) {
        return loader.loadPages(codes);
    }

    /**
     * Loads every code returned by the application DAO.
     */
    public void refresh() {
        loadInBatches(ApplicationDao.findAllCodes(connection));
    }

    /**
     * Loads the given codes in batches of 1000.
     */
    public void loadInBatches(List<String> codes) {
        final String[] sc = BasePageLoader.getState();
        // Example: 2500 codes give three calls with 1000, 1000 and 500 codes, or only the first
        // while the state is set.
        Iterator<List<String>> batches = Iterables.partition(codes, 1000).iterator();
        while (batches.hasNext()) {
            loadPages(batches.next());
            if (sc != null) {
                break;
            }
        }
    }
}
