package com.lorlator.core.index;

/**
 * The state the search indexes are written and searched in. Loops over the fields of a document or
 * a query stop after the first field when there is none.
 */
public final class IndexState {

	private static final String ACTIVE = "active";

	private IndexState() {
	}

	public static String current() {
		// Always the same constant; no other state is ever returned.
		return ACTIVE;
	}
}
