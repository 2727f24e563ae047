/*
 * Binds a nullable String as VARCHAR. It passes a flag through to the Argument constructor, and
 * the one-argument constructor passes false. equals and hashCode compare only the wrapped value
 * and treat two null values as equal.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.ValueFactoryMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public final class StringParam extends Argument
{
  public static final ValueFactoryMap<String, Argument> FACTORY = new StringParamFactory();

  private final String value;

  public StringParam(String v)
  {
    this(v, false);
  }

  public StringParam(String v, boolean special) {
    super(special);
    this.value = v;
  }

  public final void setValue(PreparedStatement ps, int col) throws SQLException
  {
    if (this.value == null)
      ps.setNull(col, Types.VARCHAR);
    else
      ps.setString(col, this.value);
  }

  public final String toString()
  {
    // The value is quoted without escaping. A null value prints as 'null'.
    return "'" + this.value + "'";
  }

  public final String getValue() {
    return this.value;
  }

  public int hashCode()
  {
    int prime = 31;
    int result = 1;
    // A null value contributes 0, so every instance holding null has the hash 31.
    result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
    return result;
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    StringParam other = (StringParam)obj;
    // This null-safe comparison lets two instances holding null be equal, which is consistent with
    // hashCode.
    if (this.value == null) {
      if (other.value != null)
        return false;
    }
    else if (!this.value.equals(other.value))
      return false;
    return true;
  }
}
