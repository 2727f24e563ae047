package com.lorlator.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads columns of a result row.
 */
public final class ResultSets {

	/**
	 * Only static helpers; not meant to be instantiated.
	 */
	private ResultSets() {
	}

	/** The column's text, trimmed; null where the column is NULL. */
	public static String getString(ResultSet rs, int column) throws SQLException {
		// The column is 1-based, as in JDBC.
		String value = rs.getString(column);
		// Only surrounding whitespace goes, so " ab " reads as "ab" and an all-blank value reads
		// as "" rather than null.
		return value == null ? null : value.trim();
	}
}
