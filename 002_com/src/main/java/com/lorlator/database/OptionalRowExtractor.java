/*
 * Maps the first row of a result set and wraps it in a Guava Optional. Callers see absent both for
 * an empty set and for a mapper that returned null.
 */
package com.lorlator.database;

import com.lorlator.db.params.ResultSetExtractor;

import com.google.common.base.Optional;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class OptionalRowExtractor implements ResultSetExtractor
{
	final RowMapper	mapper;
	
	OptionalRowExtractor(RowMapper mapper)
	{
		this.mapper = mapper;
	}
	
	@Override
	public final Optional extractData(ResultSet resultSet) throws SQLException
	{
		try
		{
			if (resultSet.next())
				return Optional.fromNullable(mapper.mapRow(resultSet));
		}
		catch (SQLException e)
		{
			throw wrap(e);
		}
		// Reached only when next() found no row.
		return Optional.absent();
	}
	
	private static SQLException wrap(SQLException e) {
		return e;
	}
}
