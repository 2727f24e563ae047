package com.lorlator.core.index.module;

/**
 * Where a learning search comes from: the page, service or task that asks for it.
 */
public enum SearchSource {

	/**
	 * Reordering the constants changes their ordinals.
	 */
	API_OR_GADGET,
	LOID,
	MODULE_SEARCH,
	PREREQUSITE_SUBSTITUTE,
	REFERENCE_RESOURCE_SEARCHER,
	TEACH
}
