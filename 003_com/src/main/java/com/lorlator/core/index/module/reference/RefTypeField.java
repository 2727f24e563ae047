/*
 * Indexes a catalog item's reference type as REF_TYPE text. It turns the stored text back into a
 * ReferenceType on search hits, and adds a clause for a request's type filter.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.appl.catalog.ReferenceType;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.search.BooleanClause.Occur;

public class RefTypeField extends FieldIndexer
{

	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		// ReferenceType.fromString converts the stored text back, reversing the toString used in
		// extractValue.
		hit.setRefType(ReferenceType.fromString(rp.getFieldValue(getField())));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.REF_TYPE;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		// The item's reference type must not be null, or this call throws NullPointerException.
		return it.getRefType().toString();
	}

	@Override
	public void addQueryClauses(ReferenceSearchRequest req, Multimap<Occur, QueryClause> m)
	{
		// Only a request with a filter gets a clause. The filter's toString text is matched
		// against this field, in the same form extractValue stores.
		if (req.getFilter() != null)
		{
			req.addClause(getField(), req.getFilter().toString());
		}
	}

}
