/*
 * Indexes a catalog item's file URL as the FILE_URL field, copies it back onto search hits and,
 * when a search request has a sort key, adds a clause on this field.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.BooleanClause.Occur;

public class FileUrlField extends FieldIndexer
{

	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		hit.setFileUrl(rp.getFieldValue(getField()));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.FILE_URL;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		// A null URL is stored as an empty string.
		return StringUtils.defaultString(it.getFileUrl());
	}

	@Override
	public void addQueryClauses(ReferenceSearchRequest req, Multimap<Occur, QueryClause> m)
	{
		// Without a sort key nothing is added. Otherwise the key is used as the clause value for
		// FILE_URL, added through the request rather than through the multimap passed in.
		if (req.getSortKey() != null)
			req.addClause(getField(), req.getSortKey());
	}

}
