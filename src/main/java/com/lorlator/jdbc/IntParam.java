/*
 * Binds an int to one statement parameter; SlotParam inherits this binding unchanged.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An int parameter.
 */
public class IntParam extends Argument {
  private final int value;

  public IntParam(Integer value) {
    // Unboxes and delegates to the int constructor, so a null Integer throws here.
    this(value.intValue());
  }

  public IntParam(int value) {
    this.value = value;
  }

  @Override
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    // col counts from 1; QueryExecutor.prepare passes i + 1.
    ps.setInt(col, value);
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
