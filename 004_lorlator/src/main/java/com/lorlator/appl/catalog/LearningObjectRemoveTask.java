/*
 * When run, removes the LEARNING_OBJECT index through the index manager of the context given at
 * construction.
 */
package com.lorlator.appl.catalog;

import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;

class LearningObjectRemoveTask implements Runnable {
	final CatalogPublisher owner;
	final ContextManager coreContext;

	LearningObjectRemoveTask(CatalogPublisher owner, ContextManager coreContext) {
		this.owner = owner;
		this.coreContext = coreContext;
	}

	@Override
	public void run() {
		this.coreContext.getIndexManager().removeIndex(IndexType.LEARNING_OBJECT);
	}
}
