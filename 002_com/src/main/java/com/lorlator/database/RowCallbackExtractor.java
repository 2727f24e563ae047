/*
 * Walks a result set and passes each row to the row processor. It returns null because the
 * processor keeps whatever it builds.
 */
package com.lorlator.database;

import com.lorlator.db.params.ResultSetExtractor;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class RowCallbackExtractor implements ResultSetExtractor<Object>
{
	final RowProcessor	callback;
	
	RowCallbackExtractor(RowProcessor callback)
	{
		this.callback = callback;
	}
	
	@Override
	public final Object extractData(ResultSet resultSet) throws SQLException
	{
		int[] bld = QueryExecutor.checkpoint();
		while (resultSet.next())
		{
			// The processor receives the live cursor on the current row. Advancing it inside the
			// processor would make this loop skip rows.
			callback.processRow(resultSet);
			if (bld != null)
				break;
		}
		return null;
	}
}
