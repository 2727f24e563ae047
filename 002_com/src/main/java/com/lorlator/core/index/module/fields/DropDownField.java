/*
 * Indexes dynamic attributes of drop-down type under SESSION_ATTRIBUTE_DROPDOWN and maps them back
 * onto search hits and into search criteria. Each method passes the DROP_DOWN type and that one
 * key to an inherited helper, so changing either must be done in all four methods to keep written,
 * read and queried fields aligned.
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

public class DropDownField extends ModuleIndexer {
    @Override
    public void addToDocument(ModuleRecord record, Document doc) {
        // The Lucene document is wrapped so the shared helper writes to it exactly as the Solr
        // method writes to its document.
        addAttributeFields(record, AttributeType.DROP_DOWN, FieldKey.SESSION_ATTRIBUTE_DROPDOWN, DocumentWriters.forLucene(doc));
    }

    @Override
    public void addToSolrDocument(ModuleRecord record, SolrInputDocument doc) {
        addAttributeFields(record, AttributeType.DROP_DOWN, FieldKey.SESSION_ATTRIBUTE_DROPDOWN, DocumentWriters.forSolr(doc));
    }

    @Override
    public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
        fieldHandler.applyAttribute(doc, AttributeType.DROP_DOWN, FieldKey.SESSION_ATTRIBUTE_DROPDOWN);
    }

    @Override
    public void addCriteria(
            ModuleSearchRequest request, Multimap<BooleanClause.Occur, IndexedField> metaFields) {
        addAttributeCriteria(request, AttributeType.DROP_DOWN, FieldKey.SESSION_ATTRIBUTE_DROPDOWN);
    }

    @Override
    public boolean supportsBulkIndex() {
        return true;
    }
}
