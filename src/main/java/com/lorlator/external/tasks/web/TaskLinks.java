package com.lorlator.external.tasks.web;

import com.lorlator.transaction.TransactionContext;

/**
 * The links to the user's tasks held by the task provider of the site's task settings.
 */
public final class TaskLinks {

	private TaskLinks() {
	}

	/** The address of the user's task list. */
	public static String getUrl(TransactionContext context) {
		// The provider field of the task settings is the address; a null anywhere in this chain
		// throws NullPointerException.
		return context.getContextManager().getConfig().getTaskSettings().provider;
	}
}
