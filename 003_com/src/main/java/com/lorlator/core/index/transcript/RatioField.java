/*
 * Indexes a transcript's maximum score as a float and restores it. The Lucene and Solr addTo
 * overloads write the same value. populate reads it back with readFloat.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class RatioField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getMaxScore());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getMaxScore());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setMaxScore(readFloat(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// A null value is passed through as null without calling toFloat, so setMaxScore receives
		// an absent score instead of a converted number.
		transcript.setMaxScore(value == null ? null : toFloat(value));
	}

}
