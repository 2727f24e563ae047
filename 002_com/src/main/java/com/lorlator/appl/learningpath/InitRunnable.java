/*
 * Task that first loads histories for every value in the items map and then resolves the entries
 * against the language map, options and user. Both static JdbcExecutor calls run in that order,
 * and raw collection types are passed through unchanged.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.language.LanguageBundleManager;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.util.task.RunnableTask;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class InitRunnable implements RunnableTask {
	
	final Connection connection;
	final HashMap items;
	final Map languageMap;
	final ContextManager context;
	final Map options;
	final List entries;
	final User user;

	InitRunnable(Connection connection, HashMap items, Map languageMap, ContextManager context, Map options, List entries, User user) {
		this.connection=connection;
		this.items=items;
		this.languageMap=languageMap;
		this.context=context;
		this.options=options;
		this.entries=entries;
		this.user=user;
	}

	@Override
	public final void run() {
		JdbcExecutor.loadHistories(connection, items.values());
		// A new LanguageBundleManager is built on each run, with a null third argument.
		JdbcExecutor.resolveItems(languageMap, new LanguageBundleManager(connection, context, null), options, entries, user);
	}

}
