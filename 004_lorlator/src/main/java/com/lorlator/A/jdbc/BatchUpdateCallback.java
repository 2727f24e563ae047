/*
 * Runs a batched update on a prepared statement. Each SqlParameter array from the batches iterable
 * is bound through CompositeParameter, traced through QueryRunner and added to the batch, and then
 * one executeBatch call runs them all. The row count comes from getUpdateCount when
 * DatabaseType.of reports ORACLE, and otherwise from the sum of the counts that executeBatch
 * returns. Either path records the count in Counters with the start time, SQL and label. A
 * SQLException is traced with the connection's trace context and rethrown.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.Counters;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.graph.SqlParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

final class BatchUpdateCallback
  implements BatchCallback<Integer>
{
  /**
   * Raw Iterable that execute casts to Iterable<SqlParameter[]>, where each element holds the
   * parameters of one batch entry.
   */
  final Iterable batches;
  final Connection connection;
  final String sql;
  final String operation;
  /**
   * Passed to Counters.record together with the final count.
   */
  final long startTime;
  private static final String label;

  BatchUpdateCallback(Iterable batches, Connection connection, String sql, String operation, long start)
  {
    this.batches = batches;
    this.connection = connection;
    this.sql = sql;
    this.operation = operation;
    this.startTime = start;
  }

  /**
   * The resultSet argument is not read here; only the statement is used.
   */
  @Override
  public Integer execute(PreparedStatement statement, ResultSet resultSet) throws SQLException
  {
    String[] flags = QueryRunner.controlFlags();
    try
    {
      for (SqlParameter[] batch : (Iterable<SqlParameter[]>) this.batches) {
        // Binding comes before addBatch so that these values are the ones captured into this batch
        // entry.
        new CompositeParameter(batch).bind(statement);
        QueryRunner.traceBatch(QueryRunner.traceContext(this.connection), this.sql, this.operation, batch);

        statement.addBatch();

        // When controlFlags() returned null, the loop stops after the first batch entry.
        if (flags == null) {
          break;
        }
      }
      int[] updates = statement.executeBatch();

      int result = 0;
      // On Oracle the array from executeBatch is not summed; the count comes from getUpdateCount
      // instead.
      if (DatabaseType.of(this.connection) == DatabaseType.ORACLE) {
        result = statement.getUpdateCount();
        Counters.record(this.startTime, this.sql, label, result);
        return Integer.valueOf(result);
      }

      // Per-statement counts are added up, so counts of {2, 0, 5} give 7.
      for (int i = 0; i < updates.length; i++) {
        result += updates[i];
        if (flags == null) {
          break;
        }
      }

      Counters.record(this.startTime, this.sql, label, result);
      return Integer.valueOf(result);
    }
    catch (SQLException e) {
      // The same exception is rethrown after tracing, so callers see the driver's own error.
      QueryRunner.traceError(QueryRunner.traceContext(this.connection), this.sql, this.operation, e);
      throw e;
    }
  }

  static
  {
    // decodes the stored constant in place
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 104;
          break;
        case 1:
          key = 64;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 74;
          break;
        case 4:
          key = 75;
          break;
        case 5:
          key = 9;
          break;
        default:
          key = 211;
          break;
      }
      chars[i] = (char) (chars[i] ^ (142 ^ key));
      i++;
    } while (i < chars.length);
    label = new String(chars).intern();
  }
}
