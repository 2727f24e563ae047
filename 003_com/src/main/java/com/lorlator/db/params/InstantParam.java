/*
 * Binds a Joda Instant to a statement parameter as a SQL timestamp, or as a NULL typed TIMESTAMP
 * when the instant is null. Equality and hashing depend only on the wrapped instant, so two params
 * over equal instants compare equal.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeZoneProvider;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.Instant;

public final class InstantParam extends QueryParam {

    private final Instant value;

    public InstantParam(final Instant value) {
        this.value = value;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        if (value == null) {
            ps.setNull(position, Types.TIMESTAMP);
        } else {
            // The calendar sets the time zone the driver uses to build the stored timestamp: the
            // zone from TimeZoneProvider.defaultZone, not the JVM default.
            final Calendar acal = Calendar.getInstance(TimeZoneProvider.defaultZone());
            ps.setTimestamp(position, EKPDate.toTimestamp(value), acal);
        }
    }

    @Override
    public final String toString() {
        // String concatenation turns a null value into the quoted text 'null'.
        return "'" + value + "'";
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(11, 31).append(value).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        // The exact class check means only another InstantParam can ever be equal.
        if ((obj == null) || (obj.getClass() != this.getClass()))
            return false;

        InstantParam rhs = (InstantParam) obj;
        return new EqualsBuilder().append(value, rhs.value).isEquals();
    }

}
