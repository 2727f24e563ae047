package com.lorlator.hierarchy;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handles each row of a query's result in turn.
 */
public interface RowCallback
{
	/**
	 * Only SQLException may escape; other checked exceptions must be handled inside.
	 */
	void processRow(ResultSet rs) throws SQLException;
}
