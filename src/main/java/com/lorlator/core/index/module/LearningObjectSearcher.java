package com.lorlator.core.index.module;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchResponse;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the learning objects (the index, else the learning module rows) a page at a time, keeping those the
 * user's pool permits.
 */
public class LearningObjectSearcher {

	private final ContextManager context;

	public LearningObjectSearcher(ContextManager context) {
		this.context = context;
	}

	/** The page of the request's results (of the given size) the pool permits, with the number found in all. */
	public SearchResponse search(String scope, LearningObjectSearchRequest request, PermittedObjectPool pool,
			SortColumn sortOrder, int pageSize, SearchField field) {
		// Every hit of the request is fetched; permissions are applied only afterwards.
		Pair<List<LearningObjectSearchResult>, Integer> found = new DefaultQuery(context).search(request);
		List<LearningObjectSearchResult> results = new ArrayList<LearningObjectSearchResult>();
		for (LearningObjectSearchResult result : found.getFirst()) {
			// A null pool permits every result.
			if (pool == null || pool.isPermitted(ObjectType.LEARNING_OBJECT, result.getLearningId())) {
				results.add(result);
			}
			// Stops once pageSize results are permitted. A size of 0 or less keeps all.
			if (pageSize > 0 && results.size() >= pageSize) {
				break;
			}
		}
		// The total is counted before permission filtering, so it can exceed the permitted
		// results.
		return new SearchResponse(results, found.getSecond());
	}
}
