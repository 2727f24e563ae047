/*
 * Reads only the first row, maps it through a ResultSetWrapper around the original set, and
 * returns null when no row exists.
 */
package com.lorlator.database;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class SingleRowExtractor implements ResultSetReader
{
	final RowMapper	mapper;
	
	SingleRowExtractor(RowMapper mapper)
	{
		this.mapper = mapper;
	}
	
	@Override
	public Object extract(ResultSet resultSet) throws SQLException
	{
		try
		{
			// next() advances the raw set before it is wrapped, so the wrapper is built on a
			// cursor already positioned on the row.
			return resultSet.next() ? mapper.mapRow(new ResultSetWrapper(resultSet)) : null;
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
