/*
 * Indexes a transcript's level, a ScoringMethod, by its code and restores it. Both addTo overloads
 * store the code, or null when no level is set.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.course.ScoringMethod;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseIdField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		ScoringMethod level = transcript.getLevel();
		this.putValue(document, level == null ? null : level.getCode());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		ScoringMethod level = transcript.getLevel();
		this.putValue(document, level == null ? null : level.getCode());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// The stored code goes to setLevel as a raw string. Turning it back into a level is left
		// to that setter.
		transcript.setLevel(readString(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// Here the untyped value is converted with toLevel before the setter receives it.
		transcript.setLevel(toLevel(value));
	}
}
