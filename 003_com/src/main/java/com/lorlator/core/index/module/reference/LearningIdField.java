/*
 * Indexes a catalog item's learning id as the LEARNING_ID field and copies the stored value back
 * onto a search hit.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;

import java.util.Map;

import org.apache.lucene.document.Document;

public class LearningIdField extends FieldIndexer
{

	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		hit.setLearningId(rp.getFieldValue(getField()));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.LEARNING_ID;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		return it.getLearningId();
	}

	@Override
	public void indexToDocument(CatalogItem2 it, Document d)
	{
		// Hands the item and document straight to the base indexer, adding nothing of its own.
		super.indexToDocument(it, d);
	}

}
