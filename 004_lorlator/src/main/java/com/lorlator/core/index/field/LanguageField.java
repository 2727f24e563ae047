/*
 * Writes language entries by walking the record's bundles with language-specific Lucene and Solr
 * writers. bindResult does nothing, so this class never copies LANGUAGE into a StudentRecord.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LanguageField extends JobProfileIndexField {

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.LANGUAGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        // The writer is invoked for the bundles the record holds, and both index kinds use the
        // same traversal.
        forEachBundle(document, new LanguageFieldWriter(this, doc));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        forEachBundle(document, new LanguageSolrFieldWriter(this, solrDoc));
    }
}
