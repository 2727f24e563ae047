/*
 * Indexes a transcript's grading method as a string and restores it. The Lucene and Solr addTo
 * overloads pass the getter's value unchanged. populate reads it back with readString, and applyTo
 * converts a loose value with toStringValue.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Stores the grading method by its code and restores that code as stored, so codes must stay
 * stable across reindexing.
 */
public class LocaleField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getGradingMethod());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getGradingMethod());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The value is set exactly as read, with no lookup or validation. Whatever string was
		// indexed is what the transcript gets back.
		transcript.setGradingMethod(readString(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setGradingMethod(toStringValue(value));
	}

}
