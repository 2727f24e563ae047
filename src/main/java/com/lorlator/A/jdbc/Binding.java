package com.lorlator.A.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the rows of a query's result set; reset drops what an earlier, failed read collected so
 * that the query can be run again.
 */
interface Binding {

	Object execute(ResultSet rs) throws SQLException;

	/**
	 * Call this before a rerun, or rows from the failed read stay collected.
	 */
	void reset();
}
