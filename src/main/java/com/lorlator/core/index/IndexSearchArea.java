package com.lorlator.core.index;

/**
 * The fields of a learning object the text of a search is looked for in.
 */
public enum IndexSearchArea
{
	/** every text field */
	ALL,
	/** the title alone */
	TITLE
}
