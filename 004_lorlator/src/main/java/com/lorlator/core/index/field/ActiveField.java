/*
 * Maps a job profile record's active flag to and from the ACTIVE index entry. On indexing,
 * BooleanText formats the boolean as text and it is written as a Lucene field or a Solr field.
 * When results are read, the stored text is parsed back into a boolean on the result record.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.GroupBinder;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.util.BooleanText;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ActiveField extends JobProfileIndexField {

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindResult(StudentRecord result, GroupBinder<CourseIndex, JobProfileContent, StudentRecord> binder, JobProfileContent object) {
        // The content argument is ignored; the flag comes only from the stored index value, parsed
        // by the same BooleanText class that formatted it.
        result.setActive(BooleanText.parse(binder.getValue(getField())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CourseIndex getField() {
        return CourseIndex.ACTIVE;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToDocument(JobProfileRecord document, Document doc) {
        doc.add(getField().createField(BooleanText.format(document.isActive())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addToSolrDocument(JobProfileRecord document, SolrInputDocument solrDoc) {
        // The Solr path writes the same formatted text under the entry's name, so both index kinds
        // hold identical values.
        solrDoc.addField(this.getField().getName(), BooleanText.format(document.isActive()));
    }
}
