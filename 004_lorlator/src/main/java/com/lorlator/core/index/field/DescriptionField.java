/*
 * Indexes each language bundle under DESCRIPTION through text writers, and is the only field shown
 * that reports itself highlightable. It checks a content body for highlight matches and replaces
 * that body with the highlighted text from the binder. Results prefer the live content body and
 * fall back to the stored index value.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.X.TextEscaper;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class DescriptionField extends JobProfileIndexField {

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        // A supplied content object's body wins over the stored value; a null object yields the
        // indexed text instead.
        result.setDescription(object == null ? binder.getValue(getField()) : object.getBody());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.DESCRIPTION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        forEachBundle(document, new TextFieldWriter(this, doc));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        forEachBundle(document, new SolrTextFieldWriter(this, solrDoc));
    }

    /**
     * Escapes through TextEscaper; other classes in the package reach it only through the static
     * escapeText helper.
     */
    private String sanitize(String text) {
        return TextEscaper.escape(text);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean highlight(JobProfileContent courseModel, String searchQuery, Highlighter highlighter, String text) {
        // The content body is what gets tested against the highlighter; the searchQuery argument
        // is not used.
        return hasHighlights(highlighter, courseModel.getBody(), text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindHighlight(JobProfileContent courseModel, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, String enableHighlighting) {
        // Overwrites the content body in place, so later reads of the body see the highlighted
        // form.
        courseModel.setBody(binder.getHighlightedValue(getField(), enableHighlighting));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHighlightable() {
        return true;
    }

    /**
     * Package-level entry point that gives writers in this package access to the private escaping.
     */
    static String escapeText(DescriptionField field, String text) {
        return field.sanitize(text);
    }
}
