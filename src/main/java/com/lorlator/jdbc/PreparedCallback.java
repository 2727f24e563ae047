package com.lorlator.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Work done with a prepared statement (and its result, where it has one yet).
 */
interface PreparedCallback<T> {
  /**
   * rs is null where the statement has not been run yet.
   */
  T execute(PreparedStatement st, ResultSet rs) throws SQLException;
}
