package com.lorlator.sql;

import com.lorlator.db.RowMapper;

/**
 * Readers of a row's first column.
 */
public final class SqlReaders {

	private SqlReaders() {
	}

	/**
	 * Reads column 1 as text; SQL NULL gives null.
	 */
	public static final RowMapper<String> STRING = rs -> rs.getString(1);
}
