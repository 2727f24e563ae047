/*
 * Indexes, reads back and queries the dynamic attributes of checkbox type on a module record,
 * under the SESSION_ATTRIBUTE_CHECKBOX key. All four paths hand the same type and key pair to
 * inherited helpers, so the Lucene and Solr outputs differ only in the writer wrapped around the
 * target document.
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

public class CheckboxField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		// Wrapping doc in a writer lets one helper serve both index kinds; the Solr method below
		// passes the identical type and key.
		addAttributeFields(record, AttributeType.CHECKBOX, FieldKey.SESSION_ATTRIBUTE_CHECKBOX, DocumentWriters.forLucene(doc));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument doc) {
		addAttributeFields(record, AttributeType.CHECKBOX, FieldKey.SESSION_ATTRIBUTE_CHECKBOX, DocumentWriters.forSolr(doc));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		fieldHandler.applyAttribute(doc, AttributeType.CHECKBOX, FieldKey.SESSION_ATTRIBUTE_CHECKBOX);
	}

	@Override
	public void addCriteria(ModuleSearchRequest request, Multimap<BooleanClause.Occur, IndexedField> metaFields) {
		addAttributeCriteria(request, AttributeType.CHECKBOX, FieldKey.SESSION_ATTRIBUTE_CHECKBOX);
	}

	@Override
	public boolean supportsBulkIndex() {
		return true;
	}
}
