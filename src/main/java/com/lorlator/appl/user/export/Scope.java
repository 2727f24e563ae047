package com.lorlator.appl.user.export;

/**
 * The row scope of a user export: whether the extraction runs over every row and column of the
 * query, which it always does.
 */
final class Scope {

	private Scope() {
	}

	/**
	 * Always true, so callers branching on it always take the enabled path.
	 */
	static boolean isEnabled() {
		return true;
	}
}
