/*
 * Maps rows of a result set into the caller's list through a ResultSetWrapper. It then records the
 * start time, SQL, a label and the list size in Statistics. clear empties that same list.
 */
package com.lorlator.database;

import com.lorlator.hierarchy.Statistics;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class RowListExtractor implements ResultSetReader
{
	final List					rows;
	final RowMapper				mapper;
	final long					startNanos;
	final String				sql;
	
	private final static String	logLabel	= "£ê©Àµ©Î¥©á¸¤û¢xª°öþtººí";
	
	RowListExtractor(List rows, RowMapper mapper, long startNanos, String sql)
	{
		this.rows = rows;
		this.mapper = mapper;
		this.startNanos = startNanos;
		this.sql = sql;
	}
	
	@Override
	public Object extract(ResultSet resultSet) throws SQLException
	{
		int[] bld = QueryExecutor.checkpoint();
		// Both next() and the mapper go through the wrapper rather than the raw result set.
		ResultSet wrapper = new ResultSetWrapper(resultSet);
		while (wrapper.next())
		{
			rows.add(mapper.mapRow(wrapper));
			if (bld != null)
				break;
		}
		// The recorded count is rows.size(), which includes entries the list held before this
		// call; for example, 3 existing rows plus 2 read gives 5.
		Statistics.record(startNanos, sql, logLabel, rows.size());
		return null;
	}
	
	@Override
	public void clear()
	{
		rows.clear();
	}
}
