package com.lorlator.graph;

import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * One value bound to a placeholder of a prepared statement.
 */
public abstract class SqlParameter {

	/** Binds SQL NULL. */
	public static final SqlParameter NULL = new SqlParameter() {
		@Override
		public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
			// Types.NULL as the type, since the column's type is not known here.
			ps.setNull(idx, Types.NULL);
		}

		@Override
		public String toString() {
			return "NULL";
		}
	};

	private final boolean hexEscaped;

	protected SqlParameter() {
		this(false);
	}

	protected SqlParameter(final boolean hexEscaped) {
		this.hexEscaped = hexEscaped;
	}

	/** Whether the value is logged hex-escaped rather than as plain text. */
	public boolean isHexEscaped() {
		return this.hexEscaped;
	}

	/**
	 * Binds this value to the placeholder at idx (counted from 1).
	 */
	public abstract void setValue(PreparedStatement ps, int idx) throws SQLException;

	public static SqlParameter of(final String value) {
		return new StringParameter(value);
	}

	public static SqlParameter of(final Integer value) {
		return new IntegerParameter(value);
	}

	public static SqlParameter of(final int value) {
		return new IntegerParameter(value);
	}

	public static SqlParameter of(final Timestamp value) {
		return new TimestampParameter(value);
	}

	public static SqlParameter of(final Date value) {
		return new TimestampParameter(value);
	}

	/** Any other value: bound as the driver maps its class. */
	public static SqlParameter of(final Object value) {
		// Overloads are picked by static type: of((Object) "x") lands here, not in of(String). A
		// bare null literal matches several overloads and needs a cast to compile.
		return new SqlParameter() {
			@Override
			public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
				if (value == null) {
					ps.setNull(idx, Types.NULL);
				} else if (value instanceof Character) {
					// A Character is bound as a one-character string.
					ps.setString(idx, value.toString());
				} else {
					ps.setObject(idx, value);
				}
			}

			@Override
			public String toString() {
				// For logging: numbers bare, everything else in single quotes, a null as 'null'.
				return value instanceof Number ? String.valueOf(value) : "'" + value + "'";
			}
		};
	}
}
