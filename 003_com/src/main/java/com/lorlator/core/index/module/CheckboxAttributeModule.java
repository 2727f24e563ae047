/*
 * Indexes, returns and filters the checkbox-type dynamic attributes of a learning object under one
 * index field. Both writers pass the same attribute type and field to the inherited writeAttribute
 * and differ only in the writer adapter they build, one for a Lucene Document and one for a Solr
 * input document, so the two backends get the same data. populateResult and addRequestCriteria
 * reuse that type and field pair to read values back and to turn request attributes into criteria.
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

public class CheckboxAttributeModule extends SearchFieldModule {

    @Override
    public void writeDocument(
            final IndexedLearningObject indexedObject, final Document document) {
                // The factory wraps the Lucene document so that writeAttribute can add fields
                // without knowing which backend it writes to.
                writeAttribute(indexedObject, AttributeType.CHECKBOX,
                                IndexField.MODULE_ATTRIBUTE_CHECKBOX, IndexFieldWriterFactory.forDocument(document));
    }

    @Override
    public void writeSolrDocument(
            final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {
                writeAttribute(indexedObject, AttributeType.CHECKBOX,
                                IndexField.MODULE_ATTRIBUTE_CHECKBOX, IndexFieldWriterFactory.forSolrDocument(solrDocument));
    }

    @Override
    public void populateResult(
            final LearningObjectSearchResult searchResult,
            final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
            LearningObject learningObject) {
        // This must name the same field as the writers, or stored checkbox values would not be
        // found when a result is built.
        populator.populateAttribute(searchResult, AttributeType.CHECKBOX, IndexField.MODULE_ATTRIBUTE_CHECKBOX);
    }

    @Override
    public void addRequestCriteria(final LearningObjectSearchRequest searchRequest,
                    final Multimap<BooleanClause.Occur, QueryClause> criteria) {
        // The criteria multimap is not used here; the inherited helper receives only the request,
        // type and field.
        addAttributeCriteria(searchRequest, AttributeType.CHECKBOX, IndexField.MODULE_ATTRIBUTE_CHECKBOX);
    }

    /**
     * Returning true marks checkbox attribute values as usable for sorting.
     */
    @Override
    public boolean isSortable() {
        return true;
    }
}
