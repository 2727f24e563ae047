/*
 * Binds a Joda Instant as a SQL TIMESTAMP, converting it through EKPDate and interpreting it in
 * the zone returned by TimeZones; a null instant binds SQL NULL. Equality and hashing compare only
 * the wrapped instant.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeZones;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.Instant;

public final class InstantParameter extends SqlParameter {

    private final Instant instant;

    public InstantParameter(final Instant timestamp) {
        this.instant = timestamp;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int idx) throws SQLException {

        // A null instant is sent as a typed TIMESTAMP NULL and never reaches the converter.
        if (this.instant == null) {
            ps.setNull(idx, Types.TIMESTAMP);
        } else {
            // A fresh Calendar in the configured zone is built on every call, and the driver uses
            // it to work out the stored timestamp's wall-clock value.
            ps.setTimestamp(idx, EKPDate.toTimestamp(this.instant), Calendar.getInstance(TimeZones.getTimeZone()));
        }

    }

    @Override
    public final String toString() {
        return "'" + this.instant + "'";
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(11, 31).append(this.instant).toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        final InstantParameter rhs = (InstantParameter) obj;
        return new EqualsBuilder().append(this.instant, rhs.instant).isEquals();
    }

}
