/*
 * Wraps a JDBC result set for row-by-row reading: call advance before each row, read columns by
 * index or name, then close.
 */
package com.lorlator.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public final class RowReader {

	private final ResultSet resultSet;

	public RowReader(final ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public boolean advance() throws SQLException {
		// The cursor starts before the first row, so this must run before any read.
		return resultSet.next();
	}

	public String getStringOrEmpty(final int column) throws SQLException {
		// SQL NULL comes back as empty text, never null.
		return StringUtils.defaultString(resultSet.getString(column));
	}

	public String getStringOrEmptyByName(final String column) throws SQLException {
		return StringUtils.defaultString(resultSet.getString(column));
	}
	public int getInt (final int column) throws SQLException {
		// SQL NULL reads as 0 here, following JDBC.
		return resultSet.getInt(column);
	}

	/** 
	 * Closes the underlying result set.
	 * 
	 * @throws SQLException 
	 */
	public void close() throws SQLException {
		resultSet.close();
	}
}
