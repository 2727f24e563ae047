/*
 * Binds a nullable java.sql.Timestamp. The value can also be built from a java.util.Date or from
 * the current clock. Null is sent as SQL NULL of timestamp type. equals and hashCode compare only
 * the wrapped timestamp.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.Clock;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.sql.Timestamp;
import java.util.Date;

public final class TimestampParam extends Argument
{
  private final Timestamp timestamp;

  public TimestampParam(Timestamp timestamp)
  {
    this.timestamp = timestamp;
  }

  public TimestampParam(Date date) {
    // A Date is converted through its millisecond value, and a null Date gives a null timestamp
    // rather than an exception.
    this(date == null ? null : new Timestamp(date.getTime()));
  }

  public static final TimestampParam now() {
    // The value comes from Clock.now() and is fixed when the argument is created, not when it is
    // bound.
    return new TimestampParam(Clock.now());
  }

  public final void setValue(PreparedStatement ps, int col) throws SQLException {
    if (this.timestamp == null)
      ps.setNull(col, Types.TIMESTAMP);
    else
      ps.setTimestamp(col, this.timestamp);
  }

  public final String toString() {
    // A null timestamp prints as 'null'.
    return "'" + this.timestamp + "'";
  }

  public int hashCode()
  {
    int prime = 31;
    int result = 1;
    result = 31 * result + (this.timestamp == null ? 0 : this.timestamp.hashCode());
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
    TimestampParam other = (TimestampParam)obj;
    if (this.timestamp == null) {
      if (other.timestamp != null)
        return false;
    }
    else if (!this.timestamp.equals(other.timestamp))
      return false;
    return true;
  }
}
