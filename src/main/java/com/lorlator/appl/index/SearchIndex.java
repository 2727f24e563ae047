package com.lorlator.appl.index;

import com.lorlator.core.index.IndexType;
import com.lorlator.graph.ArticleQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;

import org.apache.lucene.index.Term;

/**
 * The application's search index as its users update it: the documents of an index type are
 * written again from the database, by id, by the terms that select them, or all of them.
 */
public interface SearchIndex {

	/** Writes the document of the given id again. */
	void reindex(IndexType type, String id);

	/** Writes again the documents that the given terms select. */
	void reindex(IndexType type, Set<Term> terms);

	/** Writes again the documents of the given ids, read through the connection; fully rebuilt when asked. */
	void reindex(IndexType type, Connection connection, Collection<String> ids, boolean fullRebuild);

	/** Writes all documents of the index type again, from the database. */
	void reindex(IndexType type) throws SQLException;

	/** Writes again the documents the query selects, read through the connection; fully rebuilt when asked. */
	void reindex(IndexType type, Connection connection, ArticleQuery query, boolean fullRebuild) throws SQLException;

	/** Removes all documents of the index type. */
	void clear(IndexType type);
}
