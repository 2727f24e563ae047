/*
 * Matches every document, whatever index manager or searchers it is given.
 */
package com.lorlator.core.index.query.clause;

import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.IndexType;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;

/**
 * Matches every document of the index.
 */
public class MatchAllClause implements QueryClause {

	@Override
	public Query toQuery(final IndexManager indexManager, final Map<IndexType, Supplier<IndexSearcher>> searchers) {
		return new MatchAllDocsQuery();
	}

	@Override
	public String toString() {
		// The match-all query in Lucene query syntax, which Solr also reads.
		return "*:*";
	}
}
