package com.lorlator.core.index;

/**
 * Who a search of the learning index runs for, which decides what it may find.
 */
public enum SearchSide
{
	/** an administrator: what the permissions of the administrator allow */
	ADMIN_SIDE,
	/** a learner: what the roles of the learner may see */
	LEARNER_SIDE,
	/** the program itself: no restriction */
	INTERNAL
}
