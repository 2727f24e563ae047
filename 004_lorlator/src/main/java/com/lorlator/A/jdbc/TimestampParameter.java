/*
 * Binds a java.sql.Timestamp, or SQL NULL when there is none, to a statement slot. A
 * java.util.Date constructor converts through epoch milliseconds, and now() takes the current time
 * from Clock. Equality and hashing follow the wrapped timestamp.
 */
package com.lorlator.A.jdbc;

import com.lorlator.hierarchy.Clock;
import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public final class TimestampParameter extends SqlParameter {

    private final Timestamp timestamp;

    public TimestampParameter(final Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public TimestampParameter(final Date timestamp) {
        // The Date is converted through its epoch milliseconds, so precision finer than a
        // millisecond is not carried over; a null Date maps to a null timestamp.
        this(timestamp == null ? null : new Timestamp(timestamp.getTime()));
    }

    public static final TimestampParameter now() {
        // The time is read once, when now() is called, not when the parameter is later bound.
        return new TimestampParameter(Clock.now());
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int idx) throws SQLException {

        if (this.timestamp == null) {
            ps.setNull(idx, Types.TIMESTAMP);
        } else {
            // No Calendar is passed, so the driver applies its default time zone, unlike
            // InstantParameter.
            ps.setTimestamp(idx, this.timestamp);
        }

    }

    @Override
    public final String toString() {
        return "'" + this.timestamp + "'";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null timestamp hashes to 31, which matches equals treating two null timestamps as
        // equal.
        result = prime * result + ((this.timestamp == null) ? 0 : this.timestamp.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final TimestampParameter other = (TimestampParameter) obj;
        if (this.timestamp == null) {
            if (other.timestamp != null) {
                return false;
            }
        } else if (!this.timestamp.equals(other.timestamp)) {
            return false;
        }
        return true;
    }

}
