/*
 * Guava function that maps a cached catalog entry to its name.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.CatalogEntry2;

final class CatalogNameFunction implements Function<CatalogEntry2, String> {
	@Override
	public String apply(CatalogEntry2 catalogEntry) {
		return catalogEntry.getName();
	}
}
