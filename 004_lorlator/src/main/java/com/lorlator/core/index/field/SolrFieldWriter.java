/*
 * Adds one job-profile content value to a Solr input document under the Solr field name that the
 * owning field's factory maps from the content's index key.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.content.JobProfileContent;

import org.apache.solr.common.SolrInputDocument;

class SolrFieldWriter implements FieldVisitor {
    final SolrInputDocument document;
    final BundleIdField indexer;

    SolrFieldWriter(BundleIdField field, SolrInputDocument output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(JobProfileRecord source, JobProfileContent value) {
        document.addField(indexer.getFactory().getSolrName(value.getIndexKey()), value.getValue());
    }
}
