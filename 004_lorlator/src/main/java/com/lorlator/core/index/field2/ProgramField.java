/*
 * Maps a transcript entry's course section to and from a single text index field. The Lucene and
 * Solr writers store the section's code, and the read paths rebuild the section with
 * CourseSection.fromCode. A null section is written as the code that fromCode(null) yields, so
 * writing and reading share one default.
 */
package com.lorlator.core.index.field2;

import com.lorlator.appl.ListBinder;
import com.lorlator.appl.course.CourseSection;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ProgramField extends FieldWriter {

    @Override
    public void addToDocument(final IndexDocumentSource source, final Document doc) {
        final CourseSection entry = source.getTranscript().getCourseSection();
        // The default is resolved through fromCode rather than a fixed constant, so it always
        // matches what reading back a null code produces.
        this.addValue(doc, (entry == null) ? CourseSection.fromCode((String)null).getCode() : entry.getCode());
    }

    @Override
    public void addToSolrDocument(final IndexDocumentSource source, final SolrInputDocument doc) {
        final CourseSection entry = source.getTranscript().getCourseSection();
        this.addSolrValue(doc, (entry == null) ? CourseSection.fromCode((String)null).getCode() : entry.getCode());
    }

    @Override
    public void extractValue(final IndexNode node, final ListBinder<SearchField, IndexNode> binder) {
        node.getTranscript().setCourseSection(CourseSection.fromCode(this.toText(binder)));
    }

    @Override
    public void setValue(final TranscriptEntry3 entry, final Object data) {
        // The data must be a String or null; any other type throws ClassCastException at the cast.
        entry.setCourseSection(CourseSection.fromCode((String)data));
    }
}
