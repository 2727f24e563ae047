/*
 * Hands at most maxRows rows of a result set to a RowProcessor and then stops reading. It returns
 * null because the processor keeps whatever it gathers.
 */
package com.lorlator.A.jdbc;

import com.lorlator.db.params.ResultSetExtractor;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class LimitedRowExtractor
  implements ResultSetExtractor<Object>
{
  final int maxRows;
  final RowProcessor processor;

  LimitedRowExtractor(int maxRows, RowProcessor processor)
  {
    this.maxRows = maxRows;
    this.processor = processor;
  }

  @Override
  public final Object extractData(ResultSet rs) throws SQLException {
    String[] flags = QueryRunner.controlFlags();
    int rowCount = 0;
    while (rs.next()) {
      try {
        // Once rowCount reaches maxRows, control falls to the break. With maxRows 2, a five-row
        // set has rows 1 and 2 processed, and reading stops on row 3. A maxRows of 0 or less reads
        // one row and processes none.
        if (rowCount < this.maxRows) {
          this.processor.processRow(rs);

          rowCount++;
          // The continue is the only path back round the loop, so null flags also stop the loop
          // after one row.
          if (flags != null) {
            continue;
          }
        }
      }
      catch (SQLException t) {
        throw unwrap(t);
      }
      break;
    }

    return null;
  }

  private static SQLException unwrap(SQLException t)
  {
    return t;
  }
}
