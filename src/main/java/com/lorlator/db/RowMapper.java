package com.lorlator.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the current row of a result set into an object.
 */
public interface RowMapper<T> {

	/**
	 * Called once for each row the cursor is already on, right after next() returned true. It must
	 * not move the cursor, or rows get skipped.
	 */
	T mapRow(ResultSet rs) throws SQLException;
}
