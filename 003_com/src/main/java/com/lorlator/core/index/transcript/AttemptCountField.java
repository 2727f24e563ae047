/*
 * Indexes a transcript's training hours as an integer and restores it. Both addTo overloads write
 * the same value, one into a Lucene document and one into a Solr input document. populate reads it
 * back with readInt, and applyTo converts a loose value with toInt.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class AttemptCountField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getTrainingHours());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getTrainingHours());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setTrainingHours(readInt(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// Any conversion failure in toInt surfaces here, before setTrainingHours is called.
		transcript.setTrainingHours(toInt(value));
	}

}
