/*
 * Runnable that first loads the training histories held as values of the given map over the
 * connection. It then resolves the pending items against the descriptors, using a language service
 * built on the same connection and context. The maps and list are passed on as references, so
 * anything the two JdbcExecutor calls change in them is visible to the code that built the task.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.callable.UncheckedRunnable;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LearningPathInitTask implements UncheckedRunnable {

	final Connection connection;
	final HashMap histories;
	final Map descriptors;
	final ContextManager context;
	final Map pendingItems;
	final List ordering;
	final User user;
	
	LearningPathInitTask(
			final Connection connection,
			final HashMap histories,
			final Map descriptors,
			final ContextManager context,
			final Map pendingItems,
			final List ordering,
			final User user) {
		this.connection= connection;
		this.histories= histories;
		this.descriptors= descriptors;
		this.context= context;
		this.pendingItems= pendingItems;
		this.ordering= ordering;
		this.user= user;
	}
	
	@Override
	public final void run() {
		JdbcExecutor.loadHistories(connection, histories.values());
		JdbcExecutor.resolveItems(descriptors, new LearningObjectLanguageService(connection, context, null), pendingItems, ordering, user);
	}

	
}
