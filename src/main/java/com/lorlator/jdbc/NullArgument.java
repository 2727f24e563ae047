/*
 * Binds SQL NULL to one statement parameter, typed by the java.sql.Types code the driver is given.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL NULL of the given type (a java.sql.Types code).
 */
public final class NullArgument extends Argument {
  private final int sqlType;

  public NullArgument(int sqlType) {
    this.sqlType = sqlType;
  }

  @Override
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    ps.setNull(col, sqlType);
  }

  @Override
  public String toString() {
    // Prints as the word NULL, so text forms show a null binding rather than a value.
    return "NULL";
  }
}
