/*
 * Indexes a transcript's reference string and copies it back. The Lucene and Solr addTo overloads
 * write the same value. populate reads it back as a string from a result, and applyTo converts a
 * loose value to a string before setting it.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class AmountField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getReference());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getReference());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// This reads back only what the two addTo methods stored, so the reference must be stored
		// in both to survive a search round trip.
		transcript.setReference(readString(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setReference(toStringValue(value));
	}

}
