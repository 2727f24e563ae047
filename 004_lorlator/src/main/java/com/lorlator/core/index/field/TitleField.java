/*
 * Index field for a job profile's title. It fills result and content titles from a binder, writes
 * the title into Lucene and Solr documents by passing the source to visit with a writer for the
 * target document, and reports itself as highlightable.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class TitleField extends JobProfileIndexField {
    @Override
    public void writeValue(CourseResult item, GroupBinder<CourseIndex, JobProfileContent, CourseResult> binder,
        JobProfileContent group) {
        // With no content group, the title comes from the binder's value for the TITLE index;
        // otherwise the group's own title is used.
        item.setTitle(group == null ? binder.get(getField()) : group.getTitle());
    }

    @Override
    protected CourseIndex getField() {
        return CourseIndex.TITLE;
    }

    @Override
    public void addToDocument(JobProfileRecord source, Document output) {
        visit(source, new RevocationContext(this, output));
    }

    @Override
    public void addToSolrDocument(JobProfileRecord source, SolrInputDocument output) {
        visit(source, new SolrTitleWriter(this, output));
    }

    @Override
    public boolean matchesHighlight(JobProfileContent fields, String indexKey, Highlighter highlighter,
        String value) {
        // Only the content's title is checked against the highlighter; the index key argument is
        // not used.
        return matchesValue(highlighter, fields.getTitle(), value);
    }

    @Override
    public void setValue(JobProfileContent item, GroupBinder<CourseIndex, JobProfileContent, CourseResult> binder,
        String value) {
        item.setTitle(binder.get(getField(), value));
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }
}
