/*
 * Indexes the record's published flag as BooleanStrings text under IS_DUMMY for both Lucene and
 * Solr; search hits read nothing back from it.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.BooleanStrings;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IsDummyField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		doc.add(FieldKey.IS_DUMMY.createField(BooleanStrings.format(record.isPublished())));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		// Solr receives the same formatted string as the Lucene field, not a boolean.
		solrDoc.addField(FieldKey.IS_DUMMY.getFieldName(), BooleanStrings.format(record.isPublished()));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {}
}
