/*
 * Routes dynamic attributes of free-text type through the inherited attribute helpers under
 * SESSION_ATTRIBUTE_FREETEXT, for writing Lucene and Solr documents, filling search hits and
 * adding search criteria. The FREE_TEXT type and key must match across all four methods, or values
 * written would not be found when reading or querying.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.DocumentWriters;
import com.lorlator.core.index.ordinal.criteria.IndexedField;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class FreeTextField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		addAttributeFields(record, AttributeType.FREE_TEXT, FieldKey.SESSION_ATTRIBUTE_FREETEXT, DocumentWriters.forLucene(doc));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument doc) {
		addAttributeFields(record, AttributeType.FREE_TEXT, FieldKey.SESSION_ATTRIBUTE_FREETEXT, DocumentWriters.forSolr(doc));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		fieldHandler.applyAttribute(doc, AttributeType.FREE_TEXT, FieldKey.SESSION_ATTRIBUTE_FREETEXT);
	}

	@Override
	public void addCriteria(ModuleSearchRequest request, Multimap<BooleanClause.Occur, IndexedField> metaFields) {
		// Only the type and key are chosen here; the criteria values come from the request inside
		// the helper.
		addAttributeCriteria(request, AttributeType.FREE_TEXT, FieldKey.SESSION_ATTRIBUTE_FREETEXT);
	}

	@Override
	public boolean supportsBulkIndex() {
		return true;
	}
}
