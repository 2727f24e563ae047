/*
 * Wraps a ResultSet so that equal strings read through getString come back as one shared instance.
 * The instances are held in a static Guava LoadingCache that every wrapper shares. Its loader is
 * the identity function, so the first string cached for a value becomes the copy handed out for
 * later equal reads.
 */
package com.lorlator.A.jdbc;

import com.google.common.base.Functions;
import com.lorlator.database.ResultSetWrapper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.ResultSet;
import java.sql.SQLException;

public class InternedResultSet extends ResultSetWrapper {
  public InternedResultSet(ResultSet resultSet) {
    super(resultSet);
  }

  @Override
  public String getString(int columnIndex) throws SQLException
  {
    return intern(this.delegate.getString(columnIndex));
  }

  @Override
  public String getString(String columnLabel) throws SQLException
  {
    return intern(this.delegate.getString(columnLabel));
  }

  /**
   * The order of checks matters. Null and empty return at once, single characters below 256 go to
   * String.intern, values over 1024 characters skip the cache, and only the rest are looked up in
   * the cache.
   */
  private String intern(String value) {
    if (null == value) return null;
    if (value.isEmpty()) return "";
    if ((value.length() == 1) && (value.charAt(0) < 256)) return value.intern();
    if (value.length() > 1024) return value;
    return internCache.getUnchecked(value);
  }

  /**
   * 16777216 is 2^24, the same figure passed to maximumWeight below.
   */
  private static final int MAX_WEIGHT = 16777216;

  /**
   * Entries are evicted once their total weight, as measured by SizeWeigher, passes the maximum,
   * and concurrencyLevel follows the processor count.
   */
  private static LoadingCache<String, String> internCache = CacheBuilder.newBuilder().initialCapacity(1048576).concurrencyLevel(Runtime.getRuntime().availableProcessors()).maximumWeight(16777216L).weigher(new SizeWeigher()).build(CacheLoader.from(Functions.identity()));

  /**
   * Drops every entry for all wrappers, and cleanUp runs the pending cache maintenance right away.
   */
  public static void clearCache()
  {
    internCache.invalidateAll();

    internCache.cleanUp();
  }
}
