/*
 * Indexes a module entry's price in string form into Lucene and Solr under PRICE, and when results
 * are read copies the stored price text into the candidate's location.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Price indexer.
 */
public class PriceField extends AttributeIndexer {
		
	/**
	 * Indexed when an entry has no price object, so every entry still receives a PRICE field.
	 */
	private static final String defaultValue = "";

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getPrice() == null ? defaultValue : moduleIndexEntry.getPrice().getValue().toString();
		document.add(IndexField.PRICE.toIndexable(value));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getPrice() == null ? defaultValue : moduleIndexEntry.getPrice().getValue().toString();
		document.addField(IndexField.PRICE.getSolrName(), value);
	}
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// Result values come back as strings, so the location receives the price text exactly as
		// it was indexed.
		candidate.setLocation(resultPopulator.getFieldValue(IndexField.PRICE));
	}
}
