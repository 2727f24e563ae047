package com.lorlator.order;

/**
 * The condition types an ordering distinguishes. Orderings are not split by condition type, so
 * the table is empty; callers walk every group when they get a table at all.
 */
final class ConditionTypeMap
{
	private static final int[] TYPES = new int[0];

	private ConditionTypeMap()
	{
	}

	static int[] getTypes()
	{
		// Cloned, so no caller can change the shared table.
		return TYPES.clone();
	}
}
