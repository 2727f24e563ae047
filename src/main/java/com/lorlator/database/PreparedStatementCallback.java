package com.lorlator.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Work done with a prepared statement (and the result set of its query, where it has one),
 * giving a result.
 *
 * @param <T> the result
 */
interface PreparedStatementCallback<T>
{
	/**
	 * resultSet is the one from the statement's query, where there is a query.
	 */
	T execute(PreparedStatement statement, ResultSet resultSet) throws SQLException;
}
