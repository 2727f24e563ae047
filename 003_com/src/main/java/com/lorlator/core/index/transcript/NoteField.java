/*
 * Indexes a transcript's subject and restores it. Both addTo overloads write the same value.
 * Unlike the plain string fields, it is read back with readText and converted with toText.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class NoteField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getSubject());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getSubject());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// readText rather than readString is used, so the subject is read through the inherited
		// text accessor.
		transcript.setSubject(readText(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setSubject(toText(value));
	}

}
