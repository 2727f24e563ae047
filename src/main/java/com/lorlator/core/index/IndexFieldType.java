package com.lorlator.core.index;

/**
 * How many values an index field holds: one, several, or several forming a hierarchy.
 */
public enum IndexFieldType
{
	/**
	 * Only the hierarchical values are paths; the other two are flat.
	 */
	SINGLE_VALUED,
	MUTLI_VALUED,
	MULTI_VALUED_HIERARCHICAL
}
