package com.lorlator.appl.handler;

import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.IndexType;

import java.sql.Connection;

/**
 * Removes what a handler keeps of a session, and names the search indexes the session is dropped
 * from.
 */
public interface DataCleaner {

	/** Removes the handler's own data of the session of the course. */
	void removeSession(Connection connection, String sessionId, String courseId);

	/** The search indexes to drop the session from; null where none are kept. */
	SearchContext getSearchContext();

	/** The search indexes of a handler. */
	final class SearchContext {

		public final Indexes indexes;

		public SearchContext(final IndexManager manager) {
			// Every index made from this context works through the one manager given here.
			this.indexes = new Indexes(manager);
		}
	}

	/** The indexes of pool nodes and of objects: a removal marks the index to be brought up to date. */
	final class Indexes {

		private final IndexManager manager;

		Indexes(final IndexManager manager) {
			this.manager = manager;
		}

		public PoolNodeIndex getPoolNodeIndex() {
			// Each call returns a new wrapper over the same manager; nothing is cached.
			return new PoolNodeIndex(manager);
		}

		public ObjectIndex getObjectIndex() {
			return new ObjectIndex(manager);
		}
	}

	/** The index of the question pool nodes a session holds (kept with the learning objects). */
	final class PoolNodeIndex {

		private final IndexManager manager;

		PoolNodeIndex(final IndexManager manager) {
			this.manager = manager;
		}

		public void remove(final int poolNodeId) {
			// Pool nodes are kept with the learning objects, so a removal brings that whole index
			// type up to date.
			manager.update(IndexType.LEARNING_OBJECT);
		}
	}

	/** The index of objects by kind. */
	final class ObjectIndex {

		private final IndexManager manager;

		ObjectIndex(final IndexManager manager) {
			this.manager = manager;
		}

		public void remove(final IndexType type, final String key) {
			// Brings the index of the given type up to date, so the removal shows once that update
			// has run.
			manager.update(type);
		}
	}
}
