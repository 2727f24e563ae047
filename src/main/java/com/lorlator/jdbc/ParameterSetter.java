package com.lorlator.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds all the parameters of a prepared statement.
 */
public interface ParameterSetter {
  /**
   * Binds by 1-based index, as PreparedStatement does.
   */
  void setValues(PreparedStatement ps) throws SQLException;
}
