/*
 * Binds a Joda Instant as a SQL TIMESTAMP by converting it with EKPDate and reading it in the zone
 * from TimeZones, while a null instant binds SQL NULL. Equality and hashing depend only on the
 * instant, so two params for the same moment are interchangeable as map or set keys.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.EKPDate;
import com.lorlator.util.TimeZones;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.Instant;

public final class InstantParam extends QueryParam {
	private final Instant instant;

	public InstantParam(Instant instant) {
		super();
		this.instant = instant;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		if (this.instant == null) {
			s.setNull(i, java.sql.Types.TIMESTAMP);
		} else {
			Timestamp ts = EKPDate.toTimestamp(this.instant);
			// Passing a Calendar makes the driver build the stored value in that zone rather than
			// the JVM's default zone.
			Calendar c = Calendar.getInstance(TimeZones.getTimeZone());
			s.setTimestamp(i, ts, c);
		}
	}

	@Override
	public final String toString() {
		return "'" + this.instant + "'";
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder starts at 11 and multiplies by 31 before adding the instant's hash, so a
		// null instant yields 11 * 31 = 341.
		return new HashCodeBuilder(11, 31).append(this.instant).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		InstantParam rhs = (InstantParam) obj;
		return new EqualsBuilder().append(this.instant, rhs.instant).isEquals();
	}
}
