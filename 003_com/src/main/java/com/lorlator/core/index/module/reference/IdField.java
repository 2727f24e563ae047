/*
 * Indexes a catalog item's id as the ID field and copies the stored id back onto a search hit.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;

import java.util.Map;

public class IdField extends FieldIndexer
{

	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		hit.setId(rp.getFieldValue(getField()));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.ID;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		// Passes the item's id through unchanged.
		return it.getId();
	}

}
