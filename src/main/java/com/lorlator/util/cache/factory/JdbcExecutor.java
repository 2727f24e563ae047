package com.lorlator.util.cache.factory;

import com.lorlator.view.ViewContext;

/**
 * The view contexts the task manager's loops check: none, so the loops go through every task.
 */
final class JdbcExecutor {

	private JdbcExecutor() {
	}

	static ViewContext[] viewContexts() {
		// Null, not an empty array, so callers must test for null before looping.
		return null;
	}
}
