package com.lorlator.appl.enrollment3;

/**
 * The level of a transcript hierarchy a report lists: the top, the levels between, or the leaves.
 */
public enum NodeKind {
	/**
	 * Declared from top to leaf; ordinal() and compareTo follow this order.
	 */
	ROOT,
	BRANCH,
	LEAF
}
