package com.lorlator.core.dbtasks;

/**
 * Loop switches of this package's tasks.
 */
final class Query2 {

	private Query2() {
	}

	/**
	 * Zero: the tasks' loops run over all their items.
	 */
	static int breakFlag() {
		return 0;
	}
}
