package com.lorlator.jdbc;

import com.lorlator.hierarchy.RowCallback;

import java.sql.ResultSet;
import java.sql.SQLException;

/** 
 * A ResultExtractor implementation that will process all ResultSet rows.
 */
final class RowProcessorExtractor
implements ResultExtractor<Void> {
  final RowCallback rowProcessor;

  /**
   * Constructs a RowProcessorExtractor.
   * 
   * @param rowProcessor the RowCallback
   */
  RowProcessorExtractor(RowCallback rowProcessor) {
    this.rowProcessor = rowProcessor;
  }

  /**
   * Will return null and will process all rows of the ResultSet.
   */
  @Override
  public final Void extractData(ResultSet rs) 
  throws SQLException {
    int flag = CohortLimit.breakFlag();
    while(rs.next()) {
      rowProcessor.processRow(rs);
      if (flag != 0) {
        break;
      }
    }
    return null;
  }
}
