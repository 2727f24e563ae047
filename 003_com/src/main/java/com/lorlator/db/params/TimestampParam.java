/*
 * Binds a java.sql.Timestamp at the given position, or a NULL typed TIMESTAMP when the value is
 * null. A java.util.Date is converted through its millisecond time, now() wraps Clock.now(), and
 * equality and hashing follow the wrapped timestamp.
 */
package com.lorlator.db.params;

import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public final class TimestampParam extends QueryParam {

    private final Timestamp value;

    public TimestampParam(final Timestamp value) {
        this.value = value;
    }

    public TimestampParam(final Date value) {
        // A null Date stays null instead of throwing, so it still binds as a typed NULL; a Date at
        // 1000 ms becomes a Timestamp at 1000 ms.
        this(value == null ? null : new Timestamp(value.getTime()));
    }

    public final static TimestampParam now() {
        return new TimestampParam(Clock.now());
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        if (value == null) {
            ps.setNull(position, Types.TIMESTAMP);
        } else {
            // No Calendar is passed here, unlike in InstantParam, so the driver uses the JVM
            // default time zone.
            ps.setTimestamp(position, value);
        }
    }

    @Override
    public final String toString() {
        return "'" + value + "'";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null value hashes to 31, which matches equals treating two null values as equal.
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TimestampParam other = (TimestampParam) obj;
        if (value == null) {
            if (other.value != null) return false;
        } else if (!value.equals(other.value)) return false;
        return true;
    }

}
