/*
 * Collects id-to-title pairs from result rows into the results map. It keeps only ids whose
 * question-pool key is present in at least one of the two given pool maps.
 */
package com.lorlator.core;

import com.lorlator.db.RowProcessor;
import com.lorlator.objects.ObjectType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class PoolResultRowReader implements RowProcessor
{
	final PoolRegistry owner;

	final Map firstPool;

	final Map secondPool;

	final Map results;

	private static SQLException unwrap( final SQLException primarySqlException )
	{
		return primarySqlException;
	}

	PoolResultRowReader( final PoolRegistry owner, final Map firstPool, final Map secondPool, final Map results )
	{
		this.owner = owner;

		this.firstPool = firstPool;
		this.secondPool = secondPool;

		this.results = results;
	}

	@Override
	public final void processRow( final ResultSet resultSet ) throws SQLException
	{
		// Keys are the QUESTION_POOL key prefix followed by the id, so id 5 is looked up as that
		// prefix plus "5".
		final int id = resultSet.getInt( 1 );
		final String title = resultSet.getString( 2 );

		// Only pools already present in either map are recorded
		if ( this.firstPool.get( ObjectType.QUESTION_POOL.getKeyPrefix() + id ) == null )
		{
			if ( this.secondPool.get( ObjectType.QUESTION_POOL.getKeyPrefix() + id ) == null )
			{
				return;
			}
		}
		// The id is boxed to an Integer key, and a repeated id overwrites the earlier title.
		this.results.put( id, title );
	}
}
