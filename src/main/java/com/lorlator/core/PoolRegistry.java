package com.lorlator.core;

import com.lorlator.database.QueryExecutor;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The question pools of the application, read once from the database and kept until cleared and
 * reloaded (after the pool defaults change).
 */
public class PoolRegistry
{
	private static final String SELECT_POOLS = "SELECT pool_id, title, status FROM question_pools ORDER BY title";

	/**
	 * A CopyOnWriteArrayList lets readers iterate the list while it is cleared or filled, without
	 * locking.
	 */
	private static final List<PoolItem> pools = new CopyOnWriteArrayList<PoolItem>();

	static List<PoolItem> getPools()
	{
		return pools;
	}

	/**
	 * Call this before reload, because reload does not empty the list itself.
	 */
	public static void clear()
	{
		pools.clear();
	}

	public static void reload( final Connection connection )
	{
		// Rows are read in title order.
		QueryExecutor.query( "PoolRegistry.reload", connection, SELECT_POOLS, new PoolRowReader() );
	}
}
