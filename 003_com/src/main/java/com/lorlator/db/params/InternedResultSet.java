/*
 * Wraps a ResultSet so that both getString overloads return canonical String instances for
 * repeated values. Short values go through one process-wide Guava cache whose loader returns its
 * own key, so the first instance seen for a given content is reused for later equal values. Single
 * characters below 256 use String.intern instead, and values over 1024 characters skip caching.
 * clearCache empties the shared cache for every wrapper.
 */
package com.lorlator.db.params;

import com.google.common.base.Functions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A caching interning ResultSet. */
public class InternedResultSet extends DelegatingResultSet {

    /**
     * Budget in StringPairWeigher units (16,777,216); entries are evicted once the summed weight
     * exceeds it.
     */
    private static final int MAX_CACHE_WEIGHT = 16 * 1024 * 1024;

    private static LoadingCache<String, String> internCache;

    static {
        internCache = CacheBuilder.newBuilder()
                .initialCapacity(1024*1024)
                .concurrencyLevel(Runtime.getRuntime().availableProcessors())
                .maximumWeight(MAX_CACHE_WEIGHT)
                .weigher(new StringPairWeigher())
                .build(CacheLoader.from(Functions.identity()));
    }

    public InternedResultSet(ResultSet delegate) { super(delegate); }

    @Override
    public String getString(int columnIndex) throws SQLException {
        String value = delegate.getString(columnIndex);
        return intern(value);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        String value = delegate.getString(columnLabel);
        return intern(value);
    }

    private String intern(String string) {
        if (null == string) {
            return null;
        }
        if (string.isEmpty()) {
            return "";
        }
        if (string.length() == 1 && string.charAt(0) < 256) {
            return string.intern();
        }
        // Values longer than 1024 characters are returned as read and never enter the cache.
        if (string.length() > 1024) {
            return string;
        }
        // On a miss the identity loader stores this instance, so it becomes the one returned for
        // later equal strings.
        return internCache.getUnchecked(string);
    }

    /** Clear the interned string cache */
    public static void clearCache() {
        internCache.invalidateAll();
        // Runs pending cache maintenance now rather than waiting for later cache activity.
        internCache.cleanUp();
    }
}
