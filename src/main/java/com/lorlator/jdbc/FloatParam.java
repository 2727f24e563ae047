/*
 * Binds a float to one statement parameter by its column index and gives its decimal text.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A float parameter.
 */
final class FloatParam extends Argument {
  private final float value;

  FloatParam(Float value) {
    // Unboxed at once, so a null Float throws here rather than at binding.
    this.value = value.floatValue();
  }

  @Override
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    ps.setFloat(col, value);
  }

  @Override
  public String toString() {
    return Float.toString(value);
  }
}
