package com.lorlator.core.index.query.clause;

import com.lorlator.core.index.IndexManager;
import com.lorlator.core.index.IndexType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * One part of a search: turns into a Lucene query once the indexes it may look into are known.
 */
public interface QueryClause {

	/**
	 * @param indexManager the application's indexes
	 * @param searchers a searcher for each index the query may read while it is built
	 * @return the Lucene query of this clause
	 */
	Query toQuery(IndexManager indexManager, Map<IndexType, Supplier<IndexSearcher>> searchers);

	/**
	 * The clause as the parameters of a Solr query, added to the given ones: its query, in the
	 * query syntax both engines read.
	 */
	default Map<String, String> toParams(final Map<String, String> params) {
		// Works on a copy, so the caller's map stays unchanged; an existing "q" is replaced.
		final Map<String, String> all = new HashMap<String, String>(params);
		// Built with no index manager and no searchers, so a clause that needs either cannot be
		// sent this way.
		all.put("q", toQuery(null, Collections.<IndexType, Supplier<IndexSearcher>>emptyMap()).toString());
		return all;
	}
}
