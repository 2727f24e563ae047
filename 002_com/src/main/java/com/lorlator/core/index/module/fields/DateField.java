/*
 * Handles dynamic attributes of date type by passing DATE and SESSION_ATTRIBUTE_DATE to inherited
 * helpers for writing either index document, filling a search hit and adding search criteria.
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

public class DateField extends ModuleIndexer {
    @Override
    public void addToDocument(ModuleRecord record, Document doc) {
        addAttributeFields(record, AttributeType.DATE, FieldKey.SESSION_ATTRIBUTE_DATE, DocumentWriters.forLucene(doc));
    }

    @Override
    public void addToSolrDocument(ModuleRecord record, SolrInputDocument doc) {
        addAttributeFields(record, AttributeType.DATE, FieldKey.SESSION_ATTRIBUTE_DATE, DocumentWriters.forSolr(doc));
    }

    @Override
    public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
        fieldHandler.applyAttribute(doc, AttributeType.DATE, FieldKey.SESSION_ATTRIBUTE_DATE);
    }

    @Override
    public void addCriteria(
            ModuleSearchRequest request, Multimap<BooleanClause.Occur, IndexedField> metaFields) {
        // The criteria values come from the request inside the helper; only the date type and key
        // are chosen here.
        addAttributeCriteria(request, AttributeType.DATE, FieldKey.SESSION_ATTRIBUTE_DATE);
    }

    @Override
    public boolean supportsBulkIndex() {
        // The answer is fixed and does not depend on the record or on any state.
        return true;
    }
}
