package com.lorlator.db;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Objects;

/**
 * A value bound to one placeholder of a prepared statement.
 */
public abstract class QueryParam {

	/** Binds SQL NULL. */
	public static final QueryParam NULL = new ValueParam(null, Types.NULL);

	/** Whether the value is matched literally, its LIKE wildcards escaped. */
	private final boolean escape;

	protected QueryParam() {
		// Plain parameters are matched as given, with their wildcards left unescaped.
		this(false);
	}

	protected QueryParam(final boolean escape) {
		this.escape = escape;
	}

	/** Binds the value to the placeholder at the given position (1 based). */
	public abstract void setValue(PreparedStatement ps, int position) throws SQLException;

	public static QueryParam of(final String value) {
		return new ValueParam(value, Types.VARCHAR);
	}

	public static QueryParam of(final int value) {
		// Boxed, so the int and Integer overloads bind alike as INTEGER.
		return new ValueParam(Integer.valueOf(value), Types.INTEGER);
	}

	public static QueryParam of(final Integer value) {
		return new ValueParam(value, Types.INTEGER);
	}

	public static QueryParam of(final long value) {
		return new ValueParam(Long.valueOf(value), Types.BIGINT);
	}

	public static QueryParam of(final Long value) {
		return new ValueParam(value, Types.BIGINT);
	}

	public static QueryParam of(final float value) {
		return new ValueParam(Float.valueOf(value), Types.REAL);
	}

	public static QueryParam of(final double value) {
		return new ValueParam(Double.valueOf(value), Types.DOUBLE);
	}

	public static QueryParam of(final BigDecimal value) {
		return new ValueParam(value, Types.DECIMAL);
	}

	public static QueryParam of(final Timestamp value) {
		return new ValueParam(value, Types.TIMESTAMP);
	}

	/** A date as a timestamp; null stays null. */
	public static QueryParam of(final Date value) {
		// Copied into a Timestamp so that a java.util.Date binds as TIMESTAMP with its
		// milliseconds kept.
		return new ValueParam(value == null ? null : new Timestamp(value.getTime()), Types.TIMESTAMP);
	}

	/** Binds a value of any JDBC type, or SQL NULL of the given type. */
	private static final class ValueParam extends QueryParam {

		private final Object value;
		private final int sqlType;

		ValueParam(final Object value, final int sqlType) {
			this.value = value;
			this.sqlType = sqlType;
		}

		@Override
		public void setValue(final PreparedStatement ps, final int position) throws SQLException {
			// Null goes through setNull with the declared type, so a null string binds as a
			// VARCHAR NULL.
			if (value == null) {
				ps.setNull(position, sqlType);
			} else {
				ps.setObject(position, value, sqlType);
			}
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof ValueParam)) {
				return false;
			}
			final ValueParam other = (ValueParam) o;
			// Equal only when both type and value match; a long 1 and an int 1 differ by type.
			return sqlType == other.sqlType && Objects.equals(value, other.value);
		}

		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares.
			return Objects.hash(value, sqlType);
		}

		@Override
		public String toString() {
			// Shows the value only, or "null" when there is none.
			return String.valueOf(value);
		}
	}
}
