/*
 * Writes the PRIMARY_BUNDLE entry by walking the record's bundles with dedicated Lucene and Solr
 * writers. Binding a result does nothing, so this field affects only the index and is never read
 * back into records.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PrimaryBundleField extends JobProfileIndexField {
    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        // nothing to do here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.PRIMARY_BUNDLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        // Which bundle counts as primary is decided inside the writer, not in this method.
        forEachBundle(document, new PrimaryBundleFieldWriter(this, doc));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        forEachBundle(document, new PrimaryBundleSolrFieldWriter(this, solrDoc));
    }
}
