package com.lorlator.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of a query's result set into the collector's own store.
 */
interface ResultCollector {

  /**
   * Reads the rows of the result set.
   */
  Object collect(ResultSet rs) throws SQLException;

  /**
   * Drops the rows read so far.
   */
  void clear();
}
