/*
 * Copies each result row's integer first column and string second column into the given map as a
 * key and value. A repeated id replaces the earlier value.
 */
package com.lorlator.core;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class ValueRowReader implements RowProcessor
{
	final PoolRegistry owner;

	final Map values;

	ValueRowReader( final PoolRegistry owner, final Map values )
	{
		this.owner = owner;

		this.values = values;
	}

	@Override
	public void processRow( final ResultSet resultSet ) throws SQLException
	{
		final int id = resultSet.getInt( 1 );
		final String value = resultSet.getString( 2 );
		this.values.put( id, value );
	}
}
