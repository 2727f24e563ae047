/*
 * When run, updates the LEARNING_OBJECT index through the context's index manager, using the
 * connection and query captured at construction and passing true as the last argument. As a
 * Runnable, it does no work until run() is called.
 */
package com.lorlator.appl.catalog;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.graph.ArticleQuery;

import java.sql.Connection;

class LearningObjectSaveTask implements Runnable {
	final CatalogPublisher owner;
	final ContextManager coreContext;
	final Connection connection;
	final ArticleQuery query;

	LearningObjectSaveTask(CatalogPublisher owner, ContextManager coreContext, Connection connection, ArticleQuery query) {
		this.owner = owner;
		this.coreContext = coreContext;
		this.connection = connection;
		this.query = query;
	}

	@Override
	public void run() {
		this.coreContext.getIndexManager().updateIndex(IndexType.LEARNING_OBJECT, connection, query, true);
	}
}
