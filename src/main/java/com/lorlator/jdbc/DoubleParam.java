/*
 * Binds a double to one statement parameter by its column index and gives its decimal text.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A double parameter.
 */
final class DoubleParam extends Argument {
  private final double value;

  DoubleParam(Double value) {
    // Unboxed at once, so a null Double throws here rather than at binding.
    this.value = value.doubleValue();
  }

  @Override
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    ps.setDouble(col, value);
  }

  @Override
  public String toString() {
    return Double.toString(value);
  }
}
