/*
 * Indexes a catalog item's name as the tokenized NAME field and copies the stored value back onto
 * a search hit.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NameField extends FieldIndexer
{

	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		hit.setName(rp.getFieldValue(getField()));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.NAME;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		// A null, empty or whitespace-only name such as "  " is replaced by the item's fallback
		// name.
		return StringUtils.isBlank(it.getName()) ? it.getFallbackName() : it.getName();
	}

	@Override
	protected boolean isTokenized()
	{
		return true;
	}

}
