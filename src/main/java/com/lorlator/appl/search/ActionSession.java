package com.lorlator.appl.search;

import com.lorlator.core.index.IndexType;

import java.sql.Connection;

/**
 * The work on the search indexes of the running application: which index types a rebuild holds
 * locked, the index of each type, and which have been cleaned up since.
 */
public interface ActionSession {

	/** Whether index work is going on in this session. */
	boolean isActive();

	/** Whether the index of the given type is locked by work going on (a rebuild), and is to be left alone. */
	boolean isLocked(IndexType type);

	/** The index of the given type. */
	Index getIndex(IndexType type);

	/** Notes that the index of the given type was cleaned up. */
	void markCleaned(IndexType type);

	/** The search index of one type. */
	interface Index {

		/**
		 * Drops the documents of records the database no longer holds; true when any were dropped.
		 */
		boolean cleanUp(Connection connection) throws Exception;
	}
}
