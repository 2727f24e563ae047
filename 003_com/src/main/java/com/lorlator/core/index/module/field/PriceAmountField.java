/*
 * Splits a module's price through LocalizedTitle.parseNameAndNumber and indexes the second part of
 * the result as the price amount in Lucene and Solr; nothing is read back into records.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.ResultPopulator;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PriceAmountField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// No null or blank check is made on the price or on the parsed part before it is indexed;
		// the first part of the same parse is what PriceCurrencyField indexes.
		doc.add(IndexField.PRICE_AMOUNT.createField(LocalizedTitle.parseNameAndNumber(course.getPrice()).second));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		sdoc.addField(IndexField.PRICE_AMOUNT.getFieldName(), LocalizedTitle.parseNameAndNumber(course.getPrice()).second);
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// not mapped
	}

}
