package com.lorlator.database;

import com.lorlator.db.params.DelegatingResultSet;

import java.sql.ResultSet;

/**
 * The result set handed to row mappers: it passes every call on to the driver's result set;
 * subclasses change the calls they need to (for example how strings are read).
 */
public class ResultSetWrapper extends DelegatingResultSet
{
	/**
	 * Adds nothing of its own: every call goes to the given result set.
	 */
	public ResultSetWrapper(ResultSet resultSet)
	{
		super(resultSet);
	}
}
