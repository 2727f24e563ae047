package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.Statistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Prepared callback for batch updates.
 */
final class BatchUpdateCallback implements PreparedCallback<Integer> {
  final Iterable<Argument[]> batches;
  final Connection connection;
  
  final String sql;
  final String name;
  final long startTime;

  /**
   * Constructs a BatchUpdateCallback instance.
   * 
   * @param batches the sets of parameters for our batches
   * @param connection the connection on which the callback executes
   * @param sql the sql statement to execute
   * @param name the statement name
   * @param startTime the start time
   */
  BatchUpdateCallback(Iterable<Argument[]> batches, Connection connection, 
    String sql, String name, long startTime) {
    this.batches = batches;
    this.connection = connection;
    this.sql = sql;
    this.name = name;
    this.startTime = startTime;
  }

  @Override
  public Integer execute(PreparedStatement st, ResultSet rs) 
  throws SQLException {
    int flag = CohortLimit.breakFlag();
    try {
      for (Argument[] params: batches) {
        new CompositeParam(params).setValues(st);
        CohortLimit.logStatement(CohortLimit.connectionInfo(connection), 
          sql, name, params);
        st.addBatch();
        if (flag != 0) {
          break;
        }
      }
      /* For Oracle, the statement's update count is used instead of
       * the counts returned by executeBatch(). */
      int[] counts = st.executeBatch();
      if (DatabaseType.fromConnection(connection) == DatabaseType.ORACLE) {
        int total = st.getUpdateCount();
        Statistics.logTiming(startTime, sql, logTagBatch, total);
        return total;
      }
      int total = 0;
      for (int i = 0; i < counts.length; i++) {
        total += counts[i];
        if (flag != 0) {
          break;
        }
      }
      Statistics.logTiming(startTime, sql, logTagBatch, total);
      return total;
    } catch (SQLException e) {
      CohortLimit.logError(CohortLimit.connectionInfo(connection), sql, name, e);
      throw e;
    }
  }

  private static final String logTagBatch;

  // Decodes the statistics tag
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 235;
          break;
        case 1:
          key = 230;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 183;
          break;
        case 4:
          key = 244;
          break;
        case 5:
          key = 47;
          break;
        default:
          key = 250;
          break;
      }
      chars[index] = (char) (chars[index] ^ (201 ^ key));
      index++;
    } while (index < chars.length);
    logTagBatch = new String(chars).intern();
  }
}
