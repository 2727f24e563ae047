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
		// Each switch returns a constant, so no loop guarded by them can stop early.
		return 0;
	}

	/**
	 * Not zero: the loops that stop where it is zero run over all their items.
	 */
	static int initialGuard() {
		return 1;
	}

	/**
	 * Zero: the loops that stop where it is not zero run over all their items.
	 */
	static int initialCount() {
		return 0;
	}
}
