package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Writes one field of a user to a Lucene or Solr document at index time, and reads it back into
 * a UserRecord from search results.
 */
public interface UserFieldIndexer {

	/**
	 * Writes this field's value of the user to a Lucene document when the user is indexed.
	 */
	public void addToDocument(User user, Document doc);

	/**
	 * Does the same as addToDocument for the same field, but into a Solr document.
	 */
	public void addToSolrDocument(User user, SolrInputDocument doc);

	/**
	 * Reads the field back into the record. The caches are keyed by field, so each field looks up
	 * strings only in its own cache.
	 */
	public void populateUser(UserRecord user, ResultPopulator<IndexField, UserRecord> resultPopulator,
			Map<IndexField, Cache<String, String>> caches, PopulateContext context);

	/** Adds the query clauses of this field; by default none. */
	public default void addQueryClauses(UserSearchQuery query, Multimap<Occur, QueryClause> clauses) {
	}

}
