/*
 * Binds a long to one statement parameter; its text form is the plain decimal value.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A long parameter.
 */
final class LongParam extends Argument {
  private final long value;

  LongParam(long value) {
    this.value = value;
  }

  @Override
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    // col counts from 1, as JDBC parameters do.
    ps.setLong(col, value);
  }

  @Override
  public String toString() {
    return Long.toString(value);
  }
}
