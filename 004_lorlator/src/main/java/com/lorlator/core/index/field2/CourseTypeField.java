/*
 * Maps a transcript entry's course status to and from a single index field. On write it stores the
 * status code in a Lucene or Solr document, and on read it rebuilds the status from the stored
 * integer code. A missing status is written as the UNKNOWN code, so every indexed document carries
 * a value.
 */
package com.lorlator.core.index.field2;

import com.lorlator.appl.ListBinder;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseTypeField extends FieldWriter {

    @Override
    public void addToDocument(final IndexDocumentSource source, final Document doc) {
        final CourseStatus status = source.getTranscript().getCourseStatus();
        this.addValue(doc, (status == null) ? CourseStatus.UNKNOWN.getCode() : status.getCode());
    }

    @Override
    public void addToSolrDocument(final IndexDocumentSource source, final SolrInputDocument doc) {
        final CourseStatus status = source.getTranscript().getCourseStatus();
        this.addSolrValue(doc, (status == null) ? CourseStatus.UNKNOWN.getCode() : status.getCode());
    }

    @Override
    public void extractValue(final IndexNode node, final ListBinder<SearchField, IndexNode> binder) {
        // The stored value is read as an int through toInt and turned back into a status with
        // CourseStatus.fromCode.
        node.getTranscript().setCourseStatus(CourseStatus.fromCode(this.toInt(binder)));
    }

    @Override
    public void setValue(final TranscriptEntry3 entry, final Object data) {
        // Raw data goes through the same toInt and fromCode conversion as a value read from the
        // index.
        entry.setCourseStatus(CourseStatus.fromCode(this.toInt(data)));
    }
}
