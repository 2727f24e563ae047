package com.lorlator.graph;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.Timestamp;

/**
 * Row mappers that read the first column (or the first two) of a row as a plain value.
 */
public final class ParamType {

	/** The first column as a string. */
	public static final RowMapper<String> STRING = rs -> rs.getString(1);

	/** The first column as an Integer, null where the column is NULL. */
	public static final RowMapper<Integer> INTEGER = rs -> {
		final int value = rs.getInt(1);
		// getInt reads NULL as 0, so wasNull tells a NULL from a real 0.
		return rs.wasNull() ? null : Integer.valueOf(value);
	};

	/** The first column as an int: NULL reads as 0. */
	public static final RowMapper<Integer> INT = rs -> Integer.valueOf(rs.getInt(1));

	/** The first column as a Long, null where the column is NULL. */
	public static final RowMapper<Long> LONG = rs -> {
		final long value = rs.getLong(1);
		// getLong reads NULL as 0, so wasNull tells a NULL from a real 0.
		return rs.wasNull() ? null : Long.valueOf(value);
	};

	/** The first column as a boolean: NULL reads as false. */
	public static final RowMapper<Boolean> BOOLEAN = rs -> Boolean.valueOf(rs.getBoolean(1));

	/** The first column as a timestamp. */
	public static final RowMapper<Timestamp> TIMESTAMP = rs -> rs.getTimestamp(1);

	/** The first two columns as a pair of strings. */
	public static final RowMapper<Pair<String, String>> STRING_PAIR = rs -> Pair.of(rs.getString(1), rs.getString(2));

	private ParamType() {
	}
}
