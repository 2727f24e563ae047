package com.lorlator.dao.appl.catalog;

/**
 * The kinds of search whose filters users save.
 */
public final class SearchFilterFactory {

	/** The search of the learning module manager. */
	public static final String LEARNING_MODULE_SEARCH_PARAMETERS = "learningModuleSearch";

	private SearchFilterFactory() {
	}
}
