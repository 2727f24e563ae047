/*
 * Indexes a transcript's archived flag and restores it. Both addTo overloads write the same
 * boolean, one into a Lucene document and one into a Solr input document. populate reads it back
 * from a result, and applyTo converts a loose value with toBoolean.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnabledField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.isArchived());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.isArchived());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The flag read here goes into setArchived, which mirrors the isArchived value written by
		// both addTo methods.
		transcript.setArchived(readBoolean(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setArchived(toBoolean(value));
	}
}
