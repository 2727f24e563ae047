/*
 * Binds a nullable Integer. A null value is sent as SQL NULL of integer type.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class IntegerParam extends Argument
{
  private final Integer value;

  public IntegerParam(Integer v)
  {
    this.value = v;
  }

  public void setValue(PreparedStatement ps, int col) throws SQLException
  {
    if (this.value == null)
      ps.setNull(col, Types.INTEGER);
    else
      ps.setInt(col, this.value.intValue());
  }

  public final String toString()
  {
    // A null value prints as an empty string rather than as the word null.
    return (this.value != null) ? Integer.toString(this.value.intValue()) : "";
  }
}
