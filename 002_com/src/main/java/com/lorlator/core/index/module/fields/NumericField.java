/*
 * Indexes dynamic attributes of numeric type under SESSION_ATTRIBUTE_NUMERIC, reads them back into
 * search hits and adds them as search criteria. All four paths hand the NUMERIC type and that key
 * to inherited helpers, and the Lucene and Solr paths differ only in which DocumentWriters adapter
 * wraps the target.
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

public class NumericField extends ModuleIndexer {
    @Override
    public void addToDocument(ModuleRecord record, Document doc) {
        addAttributeFields(record, AttributeType.NUMERIC, FieldKey.SESSION_ATTRIBUTE_NUMERIC, DocumentWriters.forLucene(doc));
    }

    @Override
    public void addToSolrDocument(ModuleRecord record, SolrInputDocument doc) {
        addAttributeFields(record, AttributeType.NUMERIC, FieldKey.SESSION_ATTRIBUTE_NUMERIC, DocumentWriters.forSolr(doc));
    }

    @Override
    public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
        fieldHandler.applyAttribute(doc, AttributeType.NUMERIC, FieldKey.SESSION_ATTRIBUTE_NUMERIC);
    }

    @Override
    public void addCriteria(
            ModuleSearchRequest request, Multimap<BooleanClause.Occur, IndexedField> metaFields) {
        // The helper takes the criteria values from the request; this class fixes only the type
        // and key.
        addAttributeCriteria(request, AttributeType.NUMERIC, FieldKey.SESSION_ATTRIBUTE_NUMERIC);
    }

    @Override
    public boolean supportsBulkIndex() {
        return true;
    }
}
