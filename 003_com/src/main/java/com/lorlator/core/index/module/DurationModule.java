/*
 * Handles the duration notes of a learning object. Indexing goes through the inherited writeWith,
 * with a DurationLuceneWriter or a DurationSolrWriter, each given this module and the target
 * document. When results are filled, a loaded LearningObject supplies its own notes and the
 * indexed value is read only when no object is passed; addFieldValues copies an indexed value onto
 * the object.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class DurationModule extends SearchFieldModule {

	@Override
	public void addFieldValues(final LearningObject object, 
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
			final String durationNotes) {
		// The supplied durationNotes is passed to getValue together with the field, and whatever
		// comes back replaces the object's notes.
		object.setDurationNotes(populator.getValue(IndexField.DURATION, durationNotes));
	}

	@Override
	public void populateResult(
			final LearningObjectSearchResult searchResult, 
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
			final LearningObject learningObject) {
		// A non-null learningObject wins even if its notes are null; the index is consulted only
		// when no object is supplied.
		searchResult.setDuration(learningObject == null ? 
				populator.getValue(IndexField.DURATION) : learningObject.getDurationNotes());
	}

    @Override
    public void writeDocument(
            final IndexedLearningObject indexedObject, final Document document) {
                // The writer object holds both this module and the document, so writeWith needs no
                // backend-specific code.
                writeWith(indexedObject, new DurationLuceneWriter(this, document));
    }

    @Override
    public void writeSolrDocument(
            final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {
                writeWith(indexedObject, new DurationSolrWriter(this, solrDocument));
    }

    @Override
    public boolean isSortable() {
        // Duration is marked as sortable.
        return true;
    }
}
