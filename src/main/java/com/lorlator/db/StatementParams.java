package com.lorlator.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Sets statement parameters of the kinds the schema stores its own way: booleans as 1/0, dates
 * as timestamps (null as NULL).
 */
public final class StatementParams {

	/**
	 * Only static helpers; not meant to be instantiated.
	 */
	private StatementParams() {
	}

	public static void setBoolean(PreparedStatement statement, int index, boolean value) throws SQLException {
		// The column holds 1 for true and 0 for false, never a boolean type.
		statement.setInt(index, value ? 1 : 0);
	}

	public static void setDate(PreparedStatement statement, int index, Date value) throws SQLException {
		// A null date is stored as SQL NULL of timestamp type, not as a zero time.
		if (value == null) {
			statement.setNull(index, Types.TIMESTAMP);
		} else {
			// Only the millisecond instant is kept; a java.sql.Date or Timestamp passed in is
			// turned into a plain Timestamp at the same instant.
			statement.setTimestamp(index, new Timestamp(value.getTime()));
		}
	}
}
