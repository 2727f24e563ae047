/*
 * Puts a page cache in front of BasePageLoader. Codes are first looked up in the delegate
 * PageLoader by lower-cased key, and only the misses go through the base class's database load.
 * Those results are written back to the delegate so later calls find them, and the returned map
 * holds both hits and newly loaded pages.
 */
package com.lorlator.dao.cache;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.lorlator.core.ContextManager;
import com.lorlator.view.Diagnostics;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CachingPageLoader extends BasePageLoader {
    private PageLoader delegate;
    private static final String logTag;
    private static final Function<String, String> lowerKeyFunction;
    static {
        // Decodes the obfuscated constant
        char[] chars = "".toCharArray();
        int[] key = {238, 74, 161, 187, 230, 32, 16};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (243 ^ key[i % 7]));
        }
        logTag = new String(chars).intern();
        lowerKeyFunction = new LowerCaseFunction();
    }

    public CachingPageLoader(PageLoader delegate, ContextManager session, Connection connection) {
        super(session, connection);
        this.delegate = delegate;
    }

    /**
     * Loads pages from the cache, loading and caching the ones not found there.
     */
    @Override
    public Map<String, CachedPage> loadPages(List<String> codes) {
        Map<String, CachedPage> loaded = Maps.newHashMap();
        final String[] sc = getState();
        // Example: for codes Abc and def, if the delegate returns an entry under abc, only def
        // reaches super.loadPages.
        loaded.putAll(delegate.getAll(FluentIterable.from(codes).transform(lowerKeyFunction).toList()));
        // Codes are passed on in their original case, since the base loader looks them up as given
        // and lower-cases only its result keys.
        Map<String, CachedPage> uncached = super.loadPages(codes.stream().filter(key -> isUncached(loaded, key)).collect(Collectors.toList()));
        // An empty result skips the putAll on the delegate.
        if (!uncached.isEmpty()) {
            loaded.putAll(uncached);
            delegate.putAll(uncached);
        }
        // Diagnostics.report runs only while the shared state is set.
        if (sc != null) {
            Diagnostics.report(logTag);
        }
        return loaded;
    }

    private static boolean isUncached(Map<String, CachedPage> loaded, String key) {
        // Lower-cases the code so the check matches lower-cased keys whatever case the caller
        // used.
        return !loaded.containsKey(key.toLowerCase());
    }
}
