/*
 * Appends the first column of each result row to the shared list; nothing is filtered, so
 * duplicates and nulls are added as read, in row order.
 */
package com.lorlator.appl.analyticssync;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class StringListRowMapper implements RowProcessor
{
	final List names;
	final AnalyticsSync owner;
	
	StringListRowMapper( final AnalyticsSync owner, final List names )
	{
		this.owner = owner;
		this.names = names;
	}
	
	@Override
	public final void processRow( final ResultSet current ) throws SQLException
	{
		this.names.add( current.getString( 1 ) );
	}
}
