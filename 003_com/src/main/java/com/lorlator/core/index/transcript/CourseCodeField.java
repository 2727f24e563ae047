/*
 * Indexes a transcript's closure status as an EntryFilter value and restores it. Both addTo
 * overloads write the same value. populate rebuilds the status with EntryFilter.of from the stored
 * string.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.course.EntryFilter;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseCodeField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		EntryFilter filter = transcript.getClosureStatus();
		// The String cast picks the String overload of EntryFilter.of. A null status is stored as
		// that default filter's value rather than as nothing.
		this.putValue(document, filter == null ? EntryFilter.of((String) null).getValue() : filter.getValue());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		EntryFilter filter = transcript.getClosureStatus();
		this.putValue(document, filter == null ? EntryFilter.of((String) null).getValue() : filter.getValue());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setClosureStatus(EntryFilter.of(readString(resultHandler)));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// The value is cast straight to String, so the caller must pass a String or null. Any
		// other type raises ClassCastException here.
		transcript.setClosureStatus(EntryFilter.of((String) value));
	}

}
