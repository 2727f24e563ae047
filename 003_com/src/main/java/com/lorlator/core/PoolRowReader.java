/*
 * Turns each result row of id, title and status into a PoolItem and appends it to the shared
 * PoolRegistry list. The title is used twice, and the id is passed both as a string and as a
 * number.
 */
package com.lorlator.core;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class PoolRowReader implements RowProcessor
{
	@Override
	public void processRow( final ResultSet resultSet ) throws SQLException
	{
		final int poolId = resultSet.getInt( 1 );
		final String poolTitle = resultSet.getString( 2 );
		final String poolStatus = resultSet.getString( 3 );

		final boolean activated = "".equals( poolStatus );

		final PoolItem pool = new PoolItem( Integer.toString( poolId ), poolTitle, poolTitle, poolId, activated );
		PoolRegistry.getPools().add( pool );
	}
}
