/*
 * Indexes a transcript's display order as an integer and restores it. The Lucene and Solr addTo
 * overloads write the same value. populate reads it back with readInt, and applyTo converts a
 * loose value with toInt before setting it.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CreditField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getDisplayOrder());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getDisplayOrder());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The restored value returns to the same property that getDisplayOrder supplied at
		// indexing time.
		transcript.setDisplayOrder(readInt(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setDisplayOrder(toInt(value));
	}

}
