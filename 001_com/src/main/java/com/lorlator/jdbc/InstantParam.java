/*
 * Binds a Joda instant as a SQL timestamp, or as SQL NULL when the instant is null. equals and
 * hashCode compare only the wrapped instant.
 */
package com.lorlator.jdbc;

import com.lorlator.hierarchy.Argument;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeZones;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.Instant;

public final class InstantParam extends Argument
{
  private final Instant instant;

  public InstantParam(Instant i)
  {
    this.instant = i;
  }

  public final void setValue(PreparedStatement ps, int col) throws SQLException
  {
    if (this.instant == null) {
      ps.setNull(col, Types.TIMESTAMP);
    } else {
      // The Calendar set to the database time zone tells the driver which zone to use when writing
      // the timestamp. The value therefore does not depend on the JVM's default zone.
      ps.setTimestamp(col, EKPDate.toTimestamp(this.instant), 
        Calendar.getInstance(TimeZones.dbTimeZone()));
    }
  }

  public final String toString()
  {
    // A null instant prints as 'null' inside the quotes.
    return "'" + this.instant + "'";
  }

  public int hashCode()
  {
    return new HashCodeBuilder(11, 31).append(this.instant).toHashCode();
  }

  public boolean equals(Object obj) {
    if (obj == this) return true;
    // Comparing exact classes means an instance of a subclass is never equal to an instance of
    // this class.
    if ((obj == null) || (obj.getClass() != getClass())) {
      return false;
    }
    InstantParam rhs = (InstantParam)obj;
    return new EqualsBuilder()
      .append(this.instant, rhs.instant)
      .isEquals();
  }
}
