/*
 * Fills the CATALOG_NAME entry from the record's code value for both Lucene and Solr documents. It
 * copies the stored value straight into the result's catalog name without parsing.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CatalogNameField extends JobProfileIndexField {

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        result.setCatalogName(binder.getValue(getField()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.CATALOG_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        // The source is getCode(), and bindResult reads the stored text back as-is, so the indexed
        // code string becomes the catalog name in results.
        doc.add(getField().createField(document.getCode()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        solrDoc.addField(this.getField().getName(), document.getCode());
    }
}
