/*
 * Feeds rows of a result set to a row processor and stops once maxRows rows have been handed over.
 * It always returns null, so results leave only through the processor.
 */
package com.lorlator.database;

import com.lorlator.db.params.ResultSetExtractor;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class LimitedRowCallbackExtractor implements ResultSetExtractor<Object>
{
	final int			maxRows;
	final RowProcessor	callback;
	
	LimitedRowCallbackExtractor(int maxRows, RowProcessor callback)
	{
		this.maxRows = maxRows;
		this.callback = callback;
	}
	
	@Override
	public final Object extractData(ResultSet resultSet) throws SQLException
	{
		int[] bld = QueryExecutor.checkpoint();
		int i = 0;
		while (resultSet.next())
		{
			try
			{
				// With maxRows 2 and five rows, rows one and two reach the callback, and the third
				// successful next() leads to the break. A maxRows of zero or less processes no
				// row.
				if (i < maxRows)
				{
					callback.processRow(resultSet);
					++i;
				}
				else
				{
					break;
				}
			}
			catch (SQLException e)
			{
				throw wrap(e);
			}
			if (bld != null)
				break;
		}
		return null;
	}
	
	private static SQLException wrap(SQLException e) {
		return e;
	}
}
