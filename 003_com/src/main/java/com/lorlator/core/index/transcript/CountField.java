/*
 * Indexes a transcript's credits as an integer and restores it. The Lucene and Solr addTo
 * overloads write the same value. populate reads it back with readInt, and applyTo converts a
 * loose value with toInt before passing it to setCredits.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CountField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getCredits());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getCredits());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// Credits read here return to the same property that getCredits supplied during indexing.
		transcript.setCredits(readInt(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setCredits(toInt(value));
	}

}
