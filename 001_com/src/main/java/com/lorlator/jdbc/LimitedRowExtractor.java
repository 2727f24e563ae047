package com.lorlator.jdbc;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A ResultExtractor implementation that will process a limited number of
 * ResultSet rows and then break the processing loop.
 */
final class LimitedRowExtractor
implements ResultExtractor<Object> {
  final int limit;
  final RowCallback rowProcessor;

  /**
   * Constructs a LimitedRowExtractor.
   * 
   * @param limit the number of rows to allow prior to breaking the
   * processing loop
   * @param rowProcessor the RowCallback
   */
  LimitedRowExtractor(int limit, RowCallback rowProcessor) {
    this.limit = limit;
    this.rowProcessor = rowProcessor;
  }

  /**
   * Returns null after processing at most limit rows.
   */
  @Override
  public final Object extractData(ResultSet rs)
  throws SQLException {
    int flag = CohortLimit.breakFlag();
    int rowsProcessed = 0;
    try {
      while(rs.next()) {
        if (rowsProcessed >= limit) {
          break;
        }
        rowProcessor.processRow(rs);
        rowsProcessed++;
        if (flag != 0) {
          break;
        }
      }
    } catch (SQLException e) {
      throw unwrap(e);
    }
    return null;
  }

  private static SQLException unwrap(SQLException e) {
    return e;
  }
}
