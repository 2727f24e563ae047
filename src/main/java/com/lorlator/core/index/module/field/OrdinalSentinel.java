package com.lorlator.core.index.module.field;

/**
 * The orders a module search can be sorted by.
 */
public enum OrdinalSentinel {
	DEFAULT,
	MODULE_TITLE,
	INDEX_ORDER;

	/** Ordinal of a term that has none: it sorts after all others. */
	public static final Integer MISSING = Integer.MAX_VALUE;
}
