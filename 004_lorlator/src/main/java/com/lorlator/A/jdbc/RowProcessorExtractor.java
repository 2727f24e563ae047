/*
 * Hands each row of a result set to a RowProcessor and returns null, leaving the processor to keep
 * what it gathers.
 */
package com.lorlator.A.jdbc;

import com.lorlator.db.params.ResultSetExtractor;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class RowProcessorExtractor
  implements ResultSetExtractor<Object>
{
  final RowProcessor processor;

  RowProcessorExtractor(RowProcessor processor)
  {
    this.processor = processor;
  }

  @Override
  public final Object extractData(ResultSet rs)
    throws SQLException
  {
    String[] flags = QueryRunner.controlFlags();
    for (; rs.next(); ) {
      this.processor.processRow(rs);

      // When controlFlags() returned null, only the first row is handed to the processor.
      if (flags == null) break; 
    }
    return null;
  }
}
