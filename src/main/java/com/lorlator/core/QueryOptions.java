package com.lorlator.core;

import java.util.Collection;

/**
 * What a learner's searches may reach: the catalogs accessible to the learner.
 */
public class QueryOptions {

	/**
	 * The collection is kept as given, not copied. An empty collection means no catalog is
	 * reachable.
	 */
	private final Collection<String> accessibleCatalogIds;

	public QueryOptions(final Collection<String> accessibleCatalogIds) {
		this.accessibleCatalogIds = accessibleCatalogIds;
	}

	public Collection<String> getAccessibleCatalogIds() {
		return accessibleCatalogIds;
	}
}
