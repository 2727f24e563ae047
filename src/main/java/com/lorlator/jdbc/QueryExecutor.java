package com.lorlator.jdbc;

import com.lorlator.db.RowMapper;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.RowCallback;
import com.lorlator.hierarchy.Statistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs named SQL statements with their parameters: updates, queries whose rows go to a
 * callback, and queries read into a list or a single value by a row mapper (or a lookup mode).
 * The name tags the statement in the timing log. A database error is logged and thrown on as
 * an unchecked {@link IllegalStateException} with the SQLException as its cause.
 */
public final class QueryExecutor {

  private QueryExecutor() {
  }

  /**
   * Binds params by position, 1-based: params[0] goes to the first "?". A null entry binds
   * Argument.NONE; a null array binds nothing.
   */
  private static PreparedStatement prepare(Connection connection, String sql, Argument[] params)
      throws SQLException {
    PreparedStatement ps = connection.prepareStatement(sql);
    try {
      if (params != null) {
        for (int i = 0; i < params.length; i++) {
          (params[i] == null ? Argument.NONE : params[i]).setValue(ps, i + 1);
        }
      }
      return ps;
    } catch (SQLException e) {
      // Closed here since the caller's try-with-resources never receives a statement that failed
      // binding.
      ps.close();
      throw e;
    }
  }

  /**
   * Runs an insert, update or delete; the number of rows it changed.
   */
  public static int update(String name, Connection connection, String sql, Argument... params) {
    // The timing covers preparing, binding and running.
    long start = System.currentTimeMillis();
    try (PreparedStatement ps = prepare(connection, sql, params)) {
      int count = ps.executeUpdate();
      Statistics.logTiming(start, sql, name, count);
      return count;
    } catch (SQLException e) {
      // connectionInfo asks for metadata again; should that fail too, the log falls back to the
      // connection's text.
      CohortLimit.logError(CohortLimit.connectionInfo(connection), sql, name, e);
      throw new IllegalStateException(e);
    }
  }

  /**
   * Same as update under another name.
   */
  public static int executeUpdate(String name, Connection connection, String sql, Argument... params) {
    return update(name, connection, sql, params);
  }

  /**
   * Runs a query and hands each row to the callback.
   */
  public static void query(String name, Connection connection, String sql, RowCallback callback,
      Argument... params) {
    long start = System.currentTimeMillis();
    // The result set closes before the statement; an unchecked exception from the callback escapes
    // with no timing or error log.
    try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
      // Counted for the timing log only.
      int rows = 0;
      while (rs.next()) {
        callback.processRow(rs);
        rows++;
      }
      Statistics.logTiming(start, sql, name, rows);
    } catch (SQLException e) {
      CohortLimit.logError(CohortLimit.connectionInfo(connection), sql, name, e);
      throw new IllegalStateException(e);
    }
  }

  /**
   * Same as the callback form of query.
   */
  public static void execute(String name, Connection connection, String sql, RowCallback callback,
      Argument... params) {
    query(name, connection, sql, callback, params);
  }

  /**
   * Runs a query and reads every row with the mapper (or lookup mode).
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> query(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    long start = System.currentTimeMillis();
    // Empty, never null, when the query has no rows.
    List<T> result = new ArrayList<T>();
    try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        // Unchecked cast: a mapper of another type fails only where the caller uses an element.
        result.add((T) mapper.mapRow(rs));
      }
      Statistics.logTiming(start, sql, name, result.size());
      return result;
    } catch (SQLException e) {
      CohortLimit.logError(CohortLimit.connectionInfo(connection), sql, name, e);
      throw new IllegalStateException(e);
    }
  }

  /**
   * Alias of query with a mapper.
   */
  public static <T> List<T> queryList(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    return query(name, connection, sql, mapper, params);
  }

  /**
   * Alias of query with a mapper.
   */
  public static <T> List<T> queryForList(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    return query(name, connection, sql, mapper, params);
  }

  /**
   * Alias of query with a mapper.
   */
  public static <T> List<T> selectList(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    return query(name, connection, sql, mapper, params);
  }

  public static List<String> queryStrings(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    List<String> result = new ArrayList<String>();
    for (Object each : QueryExecutor.<Object>query(name, connection, sql, mapper, params)) {
      // Null rows stay null instead of becoming the text "null".
      result.add(each == null ? null : each.toString());
    }
    return result;
  }

  /**
   * Runs a query and reads its first row with the mapper (or lookup mode); null where there is
   * no row.
   */
  @SuppressWarnings("unchecked")
  public static <T> T querySingle(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    long start = System.currentTimeMillis();
    try (PreparedStatement ps = prepare(connection, sql, params); ResultSet rs = ps.executeQuery()) {
      // Only the first row is read. A first row that maps to null looks like no row and logs 0.
      T value = rs.next() ? (T) mapper.mapRow(rs) : null;
      Statistics.logTiming(start, sql, name, value == null ? 0 : 1);
      return value;
    } catch (SQLException e) {
      CohortLimit.logError(CohortLimit.connectionInfo(connection), sql, name, e);
      throw new IllegalStateException(e);
    }
  }

  /**
   * Alias of querySingle.
   */
  public static <T> T findFirst(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    return querySingle(name, connection, sql, mapper, params);
  }

  /**
   * Alias of querySingle.
   */
  public static <T> T queryForValue(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    return querySingle(name, connection, sql, mapper, params);
  }

  public static Integer queryForInteger(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    Object value = querySingle(name, connection, sql, mapper, params);
    // Other numbers are narrowed by intValue: a long 4294967297 (2^32 + 1) reads as 1, a decimal
    // 2.9 as 2. A non-number throws ClassCastException.
    if (value == null || value instanceof Integer) {
      return (Integer) value;
    }
    return Integer.valueOf(((Number) value).intValue());
  }

  /** The number the query reads (a count, say); 0 where it reads none. */
  public static long queryForLong(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    Object value = querySingle(name, connection, sql, mapper, params);
    // No row and a null value both read as 0, like a real 0; a non-number throws
    // ClassCastException.
    return value == null ? 0L : ((Number) value).longValue();
  }

  public static String queryString(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    Object value = querySingle(name, connection, sql, mapper, params);
    // The mapped value's own text, so a number 5 reads as "5".
    return value == null ? null : value.toString();
  }

  /**
   * Alias of queryString.
   */
  public static String selectString(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    return queryString(name, connection, sql, mapper, params);
  }

  /**
   * Runs a query whose parameters the setter binds and reads every row with the mapper.
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> queryList(String name, Connection connection, String sql, ParameterSetter setter,
      RowMapper<?> mapper) {
    long start = System.currentTimeMillis();
    List<T> result = new ArrayList<T>();
    try (PreparedStatement ps = connection.prepareStatement(sql)) {
      // The setter binds everything; null entries are not replaced as in the argument form.
      setter.setValues(ps);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          result.add((T) mapper.mapRow(rs));
        }
      }
      Statistics.logTiming(start, sql, name, result.size());
      return result;
    } catch (SQLException e) {
      CohortLimit.logError(CohortLimit.connectionInfo(connection), sql, name, e);
      throw new IllegalStateException(e);
    }
  }

  /**
   * Runs a query and reads its first row with the mapper (or lookup mode) as a time; null where
   * there is no row or no time. A time read as text is parsed.
   */
  public static Timestamp queryTimestamp(String name, Connection connection, String sql, RowMapper<?> mapper,
      Argument... params) {
    Object value = querySingle(name, connection, sql, mapper, params);
    // Other values go through Timestamp.valueOf, which needs "yyyy-mm-dd hh:mm:ss[.f...]"; a
    // java.sql.Date lacks the time and throws IllegalArgumentException, neither logged nor
    // wrapped.
    if (value == null || value instanceof Timestamp) {
      return (Timestamp) value;
    }
    return Timestamp.valueOf(value.toString());
  }

  /**
   * Runs a query that takes no parameters and hands each row to the callback.
   */
  public static void queryNoParams(String name, Connection connection, String sql, RowCallback callback) {
    // Calls the callback form with an empty parameter array, so nothing is bound.
    query(name, connection, sql, callback);
  }

  /**
   * As queryList, the parameters given as a list of arguments.
   */
  public static <T> List<T> queryList(String name, Connection connection, String sql, RowMapper<?> mapper,
      List<?> params) {
    // Every element must be an Argument or null; another type throws ArrayStoreException, a null
    // list NullPointerException.
    return query(name, connection, sql, mapper, params.toArray(new Argument[0]));
  }
}
