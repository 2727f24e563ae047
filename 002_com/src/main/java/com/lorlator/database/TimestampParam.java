/*
 * Binds a java.sql.Timestamp, or SQL NULL of type TIMESTAMP when it is null, without a Calendar,
 * so the driver uses the JVM's default time zone, unlike InstantParam. The Date constructor
 * converts through epoch milliseconds, and now() wraps the value from Clock.now(). Equality and
 * hashing use the timestamp only and require the exact same class.
 */
package com.lorlator.database;

import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public final class TimestampParam extends QueryParam {
	private final Timestamp timestamp;

	public TimestampParam(Timestamp timestamp) {
		super();
		this.timestamp = timestamp;
	}

	public TimestampParam(Date date) {
		// A null Date gives a null timestamp, which later binds as SQL NULL.
		this((date == null) ? null : new Timestamp(date.getTime()));
	}

	public static final TimestampParam now() {
		return new TimestampParam(Clock.now());
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		if (this.timestamp == null) {
			s.setNull(i, java.sql.Types.TIMESTAMP);
		} else {
			s.setTimestamp(i, this.timestamp);
		}
	}

	@Override
	public final String toString() {
		// A null timestamp prints as 'null'.
		return "'" + this.timestamp + "'";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.timestamp == null) ? 0 : this.timestamp.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimestampParam other = (TimestampParam) obj;
		if (this.timestamp == null) {
			if (other.timestamp != null)
				return false;
		} else if (!this.timestamp.equals(other.timestamp))
			return false;
		return true;
	}
}
