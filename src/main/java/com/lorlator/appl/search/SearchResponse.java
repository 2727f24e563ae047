package com.lorlator.appl.search;

import com.google.common.base.Optional;
import com.lorlator.core.index.module.LearningObjectSearchResult;

import java.util.List;

/**
 * The results of a search of learning objects, a page of them, and the number of results there are in all where it
 * is known.
 */
public class SearchResponse {

	private final List<LearningObjectSearchResult> results;
	/**
	 * An Integer, so a total that is not known can be held as null.
	 */
	private final Integer totalCount;

	public SearchResponse(List<LearningObjectSearchResult> results, Integer totalCount) {
		this.results = results;
		this.totalCount = totalCount;
	}

	public List<LearningObjectSearchResult> getResults() {
		return results;
	}

	public Optional<Integer> getTotalCount() {
		// A total that is not known comes back absent rather than null.
		return Optional.fromNullable(totalCount);
	}
}
