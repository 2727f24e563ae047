/*
 * Turns a whole result set into comma-separated text: a header line of column names, then one line
 * per row, each line ended by a newline. Values are appended as getString returns them, with no
 * quoting or escaping, and a SQL NULL shows as the text null through StringBuilder.append.
 */
package com.lorlator.A.jdbc;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class CsvResultSetExtractor
  implements ResultSetExtractor<StringBuilder>
{
  /**
   * Stored but not read by extractData.
   */
  final StatementHolder owner;

  CsvResultSetExtractor(StatementHolder owner)
  {
    this.owner = owner;
  }

  @Override
  public StringBuilder extractData(ResultSet rs) throws SQLException {
    StringBuilder sb = new StringBuilder(1024);
    String[] flags = QueryRunner.controlFlags();
    ResultSetMetaData meta = rs.getMetaData();
    int columnCount = meta.getColumnCount();
    for (int i = 1; 
      i <= columnCount; 
      i++)
    {
      char col;
      try
      {
        sb.append(meta.getColumnName(i));
        // With 3 columns, columns 1 and 2 are followed by ',' and column 3 by '\n'.
        col = i != columnCount ? ',' : '\n';
      }
      catch (SQLException t) {
        throw unwrap(t);
      }

      sb.append(col);

      if (flags == null) break;
    }

    // JDBC column indices start at 1, so col runs from 1 to columnCount inclusive.
    for (; rs.next(); ) {
      for (int col = 1; 
        col <= columnCount; 
        col++)
      {
        char chr;
        try
        {
          sb.append(rs.getString(col));
          chr = col != columnCount ? ',' : '\n';
        }
        catch (SQLException t) {
          throw unwrap(t);
        }

        sb.append(chr);

        if (flags == null) break;
      }
      if (flags == null) return sb;
    }
    return sb;
  }

  /**
   * Returns the exception unchanged, and both catch blocks rethrow what it gives back.
   */
  private static SQLException unwrap(SQLException t)
  {
    return t;
  }
}
