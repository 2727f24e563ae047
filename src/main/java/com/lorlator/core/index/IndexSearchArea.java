package com.lorlator.core.index;

/**
 * The fields of a learning object the text of a search is looked for in.
 */
public enum IndexSearchArea
{
	/** every text field */
	ALL,
	/** the title alone */
	TITLE,
	/** an administrator's search: what the administrator's permissions allow */
	ADMIN_SIDE,
	/** a learner's search: the catalogs the learner may reach */
	LEARNER_SIDE,
	/** the program's own search: no restriction */
	INTERNAL
}
