/*
 * Indexes a transcript's expiry date as a timestamp and restores it. Both addTo overloads write
 * the same value. populate reads it back with readTimestamp, and applyTo converts a loose value
 * with toTimestamp before setting it.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class RankField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getExpiryDate());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getExpiryDate());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The restored date returns to setExpiryDate, which mirrors the getExpiryDate value that
		// was indexed.
		transcript.setExpiryDate(readTimestamp(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setExpiryDate(toTimestamp(value));
	}

}
