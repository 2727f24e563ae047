package com.lorlator.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads what a query returns from its result set; clear drops what an earlier read gathered.
 */
interface ResultSetReader
{
	Object extract(ResultSet resultSet) throws SQLException;
	
	/**
	 * The default does nothing, for readers that keep nothing between reads.
	 */
	default void clear()
	{
	}
}
