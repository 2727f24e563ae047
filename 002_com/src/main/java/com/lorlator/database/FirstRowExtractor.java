/*
 * Maps only the first row of a result set through the row mapper and returns null when the set is
 * empty; later rows are never read.
 */
package com.lorlator.database;

import com.lorlator.db.params.ResultSetExtractor;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class FirstRowExtractor implements ResultSetExtractor
{
	final RowMapper	mapper;
	
	FirstRowExtractor(RowMapper mapper)
	{
		this.mapper = mapper;
	}
	
	@Override
	public final Object extractData(ResultSet resultSet) throws SQLException
	{
		try
		{
			// A mapper that returns null for a present row gives the same result as an empty set.
			return resultSet.next() ? mapper.mapRow(resultSet) : null;
		}
		catch (SQLException e)
		{
			throw wrap(e);
		}
	}
	
	private static SQLException wrap(SQLException e) {
		return e;
	}
}
