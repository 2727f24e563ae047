/*
 * Stores the record's featured flag as BooleanStrings text under IS_GTT_SESSION and restores it
 * through setGttSession on the hit.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.BooleanStrings;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IsGttSessionField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		doc.add(FieldKey.IS_GTT_SESSION.createField(BooleanStrings.format(record.isFeatured())));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		// Solr is given the string form, not a boolean, so the read side sees the same text from
		// either index.
		solrDoc.addField(FieldKey.IS_GTT_SESSION.getFieldName(), BooleanStrings.format(record.isFeatured()));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// This parses back what BooleanStrings.format wrote during indexing.
		doc.setGttSession(BooleanStrings.parse(fieldHandler.getValue(FieldKey.IS_GTT_SESSION)));
	}
}
