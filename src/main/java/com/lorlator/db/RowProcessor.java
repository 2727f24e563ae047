package com.lorlator.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles the current row of a result set, one call a row.
 */
public interface RowProcessor {

	/**
	 * Like RowMapper, this reads the current row only and must leave moving the cursor to the
	 * caller.
	 */
	void processRow(ResultSet rs) throws SQLException;
}
