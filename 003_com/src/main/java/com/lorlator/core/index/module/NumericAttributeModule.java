/*
 * Handles numeric dynamic attributes of a learning object under one index field. The Lucene and
 * Solr writers both call the inherited writeAttribute with AttributeType.NUMERIC and
 * IndexField.MODULE_ATTRIBUTE_NUMERIC, differing only in the adapter that IndexFieldWriterFactory
 * builds. Result population and request criteria go through inherited helpers that take the same
 * type and field pair, so all four paths work with one field.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.IndexFieldWriterFactory;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class NumericAttributeModule extends SearchFieldModule {

    @Override
    public void writeDocument(
            final IndexedLearningObject indexedObject, final Document document) {
                // The adapter around the Lucene document lets writeAttribute add the numeric
                // fields.
                writeAttribute(indexedObject, AttributeType.NUMERIC,
                                IndexField.MODULE_ATTRIBUTE_NUMERIC, IndexFieldWriterFactory.forDocument(document));
    }

    @Override
    public void writeSolrDocument(
            final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {
                // The Solr adapter gets the same type and field, which keeps the two indexes in
                // step.
                writeAttribute(indexedObject, AttributeType.NUMERIC,
                                IndexField.MODULE_ATTRIBUTE_NUMERIC, IndexFieldWriterFactory.forSolrDocument(solrDocument));
    }

    @Override
    public void populateResult(
            final LearningObjectSearchResult searchResult,
            final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
            LearningObject learningObject) {
        // Numeric values are read from the field the writers filled and put on the result.
        populator.populateAttribute(searchResult, AttributeType.NUMERIC, IndexField.MODULE_ATTRIBUTE_NUMERIC);
    }

    @Override
    public void addRequestCriteria(final LearningObjectSearchRequest searchRequest,
                    final Multimap<BooleanClause.Occur, QueryClause> criteria) {
        // Request values for numeric attributes become criteria through the helper; the multimap
        // argument is not used.
        addAttributeCriteria(searchRequest, AttributeType.NUMERIC, IndexField.MODULE_ATTRIBUTE_NUMERIC);
    }

    @Override
    public boolean isSortable() {
        // Numeric attribute values are marked as sortable.
        return true;
    }
}
