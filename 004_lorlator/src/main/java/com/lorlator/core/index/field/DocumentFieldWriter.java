/*
 * Copies one job-profile content value into a Lucene document as a single-value field, keyed by
 * the content's index key and built by the owning field's factory.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;

class DocumentFieldWriter implements FieldVisitor {
    final Document document;
    final BundleIdField indexer;

    DocumentFieldWriter(BundleIdField field, Document output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(JobProfileRecord source, JobProfileContent value) {
        document.add(indexer.getFactory().createField(value.getIndexKey(), new String[]{value.getValue()}));
    }
}
