/*
 * Connection callback that updates the USER index for the stored user ids through the context
 * manager's index manager, using the connection it is handed.
 */
package com.lorlator.core.maintenance;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.graph.ConnectionCallback;

import java.sql.Connection;
import java.util.List;

class UserIndexWriter implements ConnectionCallback<Void>{

	final ContextManager contextManager;
	/**
	 * A raw list whose elements are passed as given to ArticleQuery.of.
	 */
	final List userIds;
	final UserIndexLoader owner;

	UserIndexWriter(UserIndexLoader userIndexLoader,
			ContextManager contextManager, List userIds) {
		this.owner = userIndexLoader;
		this.contextManager = contextManager;
		this.userIds = userIds;
	}

	@Override
	public Void perform(Connection connection) {
		this.contextManager.getIndexManager().update(IndexType.USER, connection, ArticleQuery.of(userIds), true);
		// Returns null because the callback is typed Void.
		return null;
	}

}
