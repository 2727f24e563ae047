/*
 * Indexes a transcript's end date as a timestamp and restores it. The Lucene and Solr addTo
 * overloads write the same value. populate reads it back with readTimestamp, and applyTo converts
 * a loose value with toTimestamp.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class UnitsField extends AbstractTranscriptField {

	@Override
	public void addTo(TranscriptIndexItem indexItem, Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getEndDate());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getEndDate());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The timestamp reader must stay paired with how putValue stored the date.
		transcript.setEndDate(readTimestamp(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setEndDate(toTimestamp(value));
	}

}
