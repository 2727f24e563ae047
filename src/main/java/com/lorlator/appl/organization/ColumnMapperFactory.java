package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.db.QueryParam;

/**
 * Owner of the organization parent match predicate (MatchingNamePredicate).
 */
public class ColumnMapperFactory
{
	/**
	 * The row mapper of a batch insert: each organization becomes the parameters of one row of the
	 * batch, numbered from 0 (see IndexedRowFunction).
	 */
	public static Function<Organization3, QueryParam[]> create(String batchId, String suffix, Organization3 previous)
	{
		// Each call builds a new function; the arguments are passed on as previous, batchId,
		// suffix, in that order.
		return new IndexedRowFunction(previous, batchId, suffix);
	}
}
