/*
 * Sets the shape every field indexer follows: write its part of a User into a Lucene or Solr
 * document, and fill a UserRecord back from a search result. The two default methods add no query
 * clauses and report a non-dynamic attribute unless an implementation overrides them.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public interface DocumentFieldWriter {

	public void addToDocument(User user, Document doc);
	
	public void addToSolrDocument(User user, SolrInputDocument doc);
	
	/**
	 * lookups holds one cache per IndexField, and CachedLookup.resolveCached creates each cache
	 * lazily on first use.
	 */
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache);
	
	public default void addQueryClauses(UserSearchQuery query, Multimap<Occur, QueryClause> clauses) {
		
	}
	
	public default boolean isDynamicAttribute() {
		return false;
	}
}
