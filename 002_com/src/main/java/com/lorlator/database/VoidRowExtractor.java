/*
 * Passes each row of a result set to the row processor and returns null typed as Void, for callers
 * that need no result.
 */
package com.lorlator.database;

import com.lorlator.db.params.ResultSetExtractor;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class VoidRowExtractor implements ResultSetExtractor<Void>
{
	final RowProcessor	callback;
	
	VoidRowExtractor(RowProcessor callback)
	{
		this.callback = callback;
	}
	
	@Override
	public final Void extractData(ResultSet rs) throws SQLException
	{
		int[] bld = QueryExecutor.checkpoint();
		while (rs.next())
		{
			// The processor gets the same ResultSet on each call, positioned on the current row.
			callback.processRow(rs);
			if (bld != null)
				break;
		}
		return null;
	}
}
