package com.lorlator.jdbc;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A ResultExtractor implementation that returns null after processing
 * all ResultSet rows.
 */
final class ProcessRowExtractor 
implements ResultExtractor<Object> {
  final RowCallback rowProcessor;

  /**
   * Constructs a ProcessRowExtractor.
   * 
   * @param rowProcessor the RowCallback
   */
  ProcessRowExtractor(RowCallback rowProcessor) {
    this.rowProcessor = rowProcessor;
  }

  @Override
  public final Object extractData(ResultSet rs) 
  throws SQLException {
    int flag = CohortLimit.continueFlag();
    while(rs.next()) {
      rowProcessor.processRow(rs);
      if (flag == 0) {
        break;
      }
    }
    return null;
  }
}
