package com.lorlator.appl;

import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.util.Pair;

import java.util.List;

/**
 * Runs a search against an index: the hits of one page and the total number of hits.
 *
 * @param <T> the hit type
 * @param <Q> the query type
 */
public interface SearchProvider<T, Q extends AbstractSearch> {

	/**
	 * The Integer is the total number of hits across all pages, not the size of the list.
	 */
	Pair<List<T>, Integer> search(Q query);
}
