/*
 * Splits a module's price through LocalizedTitle.parseNameAndNumber and indexes the first part of
 * the result as the currency, only as an exact field, in Lucene and Solr; nothing is read back.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PriceCurrencyField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		doc.add(IndexField.PRICE_CURRENCY.createExactField(LocalizedTitle.parseNameAndNumber(course.getPrice()).first));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		// Solr gets the lowercased part; StringUtils.lowerCase returns null for a null part
		// instead of throwing.
		sdoc.addField(IndexField.PRICE_CURRENCY.getExactFieldName(), StringUtils.lowerCase(LocalizedTitle.parseNameAndNumber(course.getPrice()).first));
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// not mapped
	}

}
