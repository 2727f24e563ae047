package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A slot number parameter.
 */
final class SlotParam extends Argument {
  private final int value;

  SlotParam(int value) {
    this.value = value;
  }

  @Override
  public void setValue(PreparedStatement ps, int col) throws SQLException {
    ps.setInt(col, value);
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }
}
