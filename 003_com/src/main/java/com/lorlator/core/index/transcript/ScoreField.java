/*
 * Indexes a transcript's progress and restores it. Both addTo overloads write the same value.
 * populate reads it with readScore rather than readFloat, and applyTo converts an untyped value
 * with toFloat.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ScoreField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getProgress());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getProgress());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// Progress is read through the score accessor, so it comes back through readScore, not as
		// a plain float read.
		transcript.setProgress(readScore(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setProgress(toFloat(value));
	}

}
