package com.lorlator.transaction.longtask;

import com.lorlator.transaction.TransactionContext;

/**
 * Finds the long task of a user's session: the session attribute named after {@link LongTask}.
 */
public final class TaskManager {

	private static final String ATTRIBUTE = LongTask.class.getName();

	private TaskManager() {
	}

	/** The long task of the request's session, null for none. */
	public static LongTask getTask(final TransactionContext context) {
		// Anything stored under this name must be a LongTask, or the cast throws
		// ClassCastException.
		return (LongTask) context.getUserSession().getAttribute(ATTRIBUTE);
	}
}
