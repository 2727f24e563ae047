package com.lorlator.db;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Reads the columns of the current row, by position or by name, with SQL NULL as null or as the
 * default the caller gives. Flags are stored as text: "Y", "1" or "true" (any case) mean true.
 */
public final class ResultSetReader {

	private ResultSetReader() {
	}

	public static String getString(ResultSet rs, int column) throws SQLException {
		return rs.getString(column);
	}

	public static String getString(ResultSet rs, String column) throws SQLException {
		return rs.getString(column);
	}

	public static String getStringAt(ResultSet rs, int column) throws SQLException {
		return rs.getString(column);
	}

	public static String readString(ResultSet rs, int column) throws SQLException {
		return rs.getString(column);
	}

	public static int getInt(ResultSet rs, int column, int defaultValue) throws SQLException {
		int value = rs.getInt(column);
		// getInt gives 0 for SQL NULL, so only wasNull, read right after it, tells a stored 0 from
		// NULL.
		return rs.wasNull() ? defaultValue : value;
	}

	public static int getInt(ResultSet rs, String column, int defaultValue) throws SQLException {
		int value = rs.getInt(column);
		return rs.wasNull() ? defaultValue : value;
	}

	public static int readInt(ResultSet rs, int column, int defaultValue) throws SQLException {
		return getInt(rs, column, defaultValue);
	}

	/** The number in the column; null for SQL NULL. */
	public static Integer getInteger(ResultSet rs, int column) throws SQLException {
		int value = rs.getInt(column);
		// Null only for SQL NULL; a stored 0 stays 0.
		return rs.wasNull() ? null : Integer.valueOf(value);
	}

	public static Integer getInteger(ResultSet rs, int column, int defaultValue) throws SQLException {
		// Never null: SQL NULL gives the default, boxed.
		return getInt(rs, column, defaultValue);
	}

	/** The flag in the column; false for SQL NULL. */
	public static boolean getBoolean(ResultSet rs, int column) throws SQLException {
		return isTrue(rs.getString(column));
	}

	public static boolean getBoolean(ResultSet rs, String column) throws SQLException {
		return isTrue(rs.getString(column));
	}

	public static boolean readBoolean(ResultSet rs, int column) throws SQLException {
		return getBoolean(rs, column);
	}

	private static boolean isTrue(String value) {
		if (value == null) {
			return false;
		}
		String flag = value.trim();
		// Trimmed first, so " y " counts as true; any other text, e.g. "N" or "0", is false.
		return flag.equalsIgnoreCase("Y") || flag.equals("1") || flag.equalsIgnoreCase("true");
	}

	public static Timestamp getTimestamp(ResultSet rs, int column, Timestamp defaultValue) throws SQLException {
		Timestamp value = rs.getTimestamp(column);
		// getTimestamp already gives null for SQL NULL, so no wasNull check is needed.
		return value != null ? value : defaultValue;
	}

	public static Timestamp getTimestamp(ResultSet rs, String column, Timestamp defaultValue) throws SQLException {
		Timestamp value = rs.getTimestamp(column);
		return value != null ? value : defaultValue;
	}

	/** The timestamp in the column; null for SQL NULL. */
	public static Timestamp getTimestamp(ResultSet rs, int column) throws SQLException {
		return rs.getTimestamp(column);
	}

	public static Timestamp readTimestamp(ResultSet rs, int column, Timestamp defaultValue) throws SQLException {
		return getTimestamp(rs, column, defaultValue);
	}

	public static double getDouble(ResultSet rs, int column, double defaultValue) throws SQLException {
		double value = rs.getDouble(column);
		// SQL NULL gives the default, so a stored 0.0 stays apart from NULL.
		return rs.wasNull() ? defaultValue : value;
	}

	/** The column's value as text; null for SQL NULL. */
	public static String getValue(ResultSet rs, int column) throws SQLException {
		return rs.getString(column);
	}

	public static Date getDate(ResultSet rs, int column) throws SQLException {
		// A java.sql.Date, holding the date part only; null for SQL NULL.
		return rs.getDate(column);
	}

	public static Date readDate(ResultSet rs, int column) throws SQLException {
		return rs.getDate(column);
	}
}
