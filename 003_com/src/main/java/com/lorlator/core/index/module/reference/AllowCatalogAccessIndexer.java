/*
 * Supplies a catalog item's allow-catalog-access value as a string to the shared indexing logic in
 * FieldIndexer. FieldIndexer writes that value into Lucene or Solr documents under
 * FieldName.ALLOW_CATALOG_ACCESS.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.util.Values;

import java.util.Map;

public class AllowCatalogAccessIndexer extends FieldIndexer {

	/**
	 * Adds nothing to search results for this field.
	 */
	@Override
	void collect(final SearchHit hit, final ResultPopulator<FieldName, SearchHit> populator,
            final Map<FieldName, Cache<String, String>> cacheMap, final ResultContext searchCache) {
	}

	@Override
	protected FieldName getField() {
		return FieldName.ALLOW_CATALOG_ACCESS;
	}

	@Override
	protected String extractValue(final CatalogItem2 catalogItem) {
		return Values.asString(catalogItem.getAllowCatalogAccess());
	}

}
