package com.lorlator.view.catalog.manager;

import com.lorlator.appl.catalog.search.helper.CatalogSearchHelper;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.core.index.module.LearningObjectSearchResult;

import java.util.List;

/**
 * The listing of the learning module manager: a page of the modules found, the search they were found with, the
 * criteria of the search, the column presets, and the number found in all.
 */
public class ModuleManagerView {

	private final List<LearningObjectSearchResult> results;
	private final CatalogSearchHelper helper;
	private final List<DynamicAttributeCriteria<?>> criteria;
	private final List<?> headers;
	private final int totalCount;

	/**
	 * The lists are kept as given, not copied, so the caller's later changes show through.
	 */
	public ModuleManagerView(List<LearningObjectSearchResult> results, CatalogSearchHelper helper, List<DynamicAttributeCriteria<?>> criteria,
			List<?> headers, int totalCount) {
		this.results = results;
		this.helper = helper;
		this.criteria = criteria;
		this.headers = headers;
		// Counts all modules found, while results holds one page of them.
		this.totalCount = totalCount;
	}

	public List<LearningObjectSearchResult> getResults() {
		return results;
	}

	public CatalogSearchHelper getHelper() {
		return helper;
	}

	public List<DynamicAttributeCriteria<?>> getCriteria() {
		return criteria;
	}

	public List<?> getHeaders() {
		return headers;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
