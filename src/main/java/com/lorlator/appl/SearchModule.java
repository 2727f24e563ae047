package com.lorlator.appl;

import com.lorlator.util.Pair;

import java.util.List;

/**
 * One way of searching an index (Solr, Lucene or the database) for a kind of item.
 *
 * @param <T> the items found
 * @param <P> the search's parameters
 */
public interface SearchModule<T, P> {

	/**
	 * Runs the search.
	 *
	 * @return the page of items found and the total number of hits
	 */
	Pair<List<T>, Integer> search(P params);
}
