/*
 * Indexes a transcript's valid-until timestamp and restores it. Both addTo overloads write the
 * same value. populate reads it back with readTimestamp, and applyTo converts an untyped value
 * with toTimestamp.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class DurationField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getValidUntil());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getValidUntil());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The timestamp reader must match the form that putValue stored, so the two stay paired
		// for this field.
		transcript.setValidUntil(readTimestamp(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setValidUntil(toTimestamp(value));
	}

}
