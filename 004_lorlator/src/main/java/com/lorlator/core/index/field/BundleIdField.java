/*
 * Writes BUNDLE_ID entries through the inherited forEachBundle loop, with a field writer chosen
 * for either Lucene or Solr. A result's bundle id is filled from the content object rather than
 * from stored index values.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class BundleIdField extends JobProfileIndexField {
    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        // A null content object leaves the result's bundle id unset instead of throwing.
        if (object != null) {
            result.setBundleId(object.getId());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.BUNDLE_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        // The Lucene and Solr paths share the same forEachBundle traversal; only the writer object
        // differs.
        forEachBundle(document, new DocumentFieldWriter(this, doc));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        forEachBundle(document, new SolrFieldWriter(this, solrDoc));
    }
}
