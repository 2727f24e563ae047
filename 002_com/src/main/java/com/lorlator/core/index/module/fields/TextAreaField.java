/*
 * Handles dynamic attributes of text-area type: TEXT_AREA and SESSION_ATTRIBUTE_TEXTAREA are
 * passed to inherited helpers when writing either index document, filling a hit and building
 * criteria. Keeping the pair the same in all four methods keeps stored values readable and
 * queryable.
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

public class TextAreaField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		addAttributeFields(record, AttributeType.TEXT_AREA, FieldKey.SESSION_ATTRIBUTE_TEXTAREA, DocumentWriters.forLucene(doc));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument doc) {
		addAttributeFields(record, AttributeType.TEXT_AREA, FieldKey.SESSION_ATTRIBUTE_TEXTAREA, DocumentWriters.forSolr(doc));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// Reads the hit's values under the same key the write methods used.
		fieldHandler.applyAttribute(doc, AttributeType.TEXT_AREA, FieldKey.SESSION_ATTRIBUTE_TEXTAREA);
	}

	@Override
	public void addCriteria(ModuleSearchRequest request, Multimap<BooleanClause.Occur, IndexedField> metaFields) {
		addAttributeCriteria(request, AttributeType.TEXT_AREA, FieldKey.SESSION_ATTRIBUTE_TEXTAREA);
	}

	@Override
	public boolean supportsBulkIndex() {
		// The answer is constant; it does not depend on any record or state.
		return true;
	}
}
