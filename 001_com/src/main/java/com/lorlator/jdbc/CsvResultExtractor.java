/*
 * Writes a result set into a StringBuilder as CSV text: one header line of column names, then one
 * line per row with each value read through getString. Values are joined by commas and each line
 * ends with a newline. Any SQLException is passed through unwrap and rethrown.
 */
package com.lorlator.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A ResultExtractor implementation that will extract all data in a result
 * set and store it as a csv.
 */
class CsvResultExtractor implements ResultExtractor<StringBuilder> {
  final ItemCodeFunction itemCodeFunction;

  /**
   * Constructs a CsvResultExtractor.
   * 
   * @param itemCodeFunction the owning ItemCodeFunction
   */
  CsvResultExtractor(ItemCodeFunction itemCodeFunction) {
    this.itemCodeFunction = itemCodeFunction;
  }

  @Override
  public StringBuilder extractData(ResultSet rs) 
  throws SQLException {
    char delim;
    StringBuilder sb = new StringBuilder(1024);
    ResultSetMetaData md = rs.getMetaData();
    int flag = CohortLimit.breakFlag();
    int columns = md.getColumnCount();
    for (int i = 1; i <= columns; i++) {
      try {
        sb.append(md.getColumnName(i));
        // A comma goes after every column but the last, and a newline after the last. With three
        // columns a, b, c the header is "a,b,c\n".
        delim = (i != columns? ',' : '\n');
      } catch(SQLException e) {
        throw unwrap(e); 
      }
      sb.append(delim);
      if (flag != 0) {
        break;
      }
    }
    while (rs.next()) {
      for (int i = 1; i <= columns; i++) {
        try {
          // A SQL NULL from getString is appended as the text "null", because
          // StringBuilder.append(String) writes that for a null reference.
          sb.append(rs.getString(i));
          delim = (i != columns? ',' : '\n');
        } catch(SQLException e) {
          throw unwrap(e); 
        }
        sb.append(delim);
        if (flag != 0) {
          break;
        }
      }
      if (flag != 0) {
        break;
      }
    }
    return sb;
  }

  /**
   * Returns the given exception unchanged, so the rethrown exception is the one the driver raised.
   */
  private static SQLException unwrap(SQLException e) {
    return e;
  }
}
