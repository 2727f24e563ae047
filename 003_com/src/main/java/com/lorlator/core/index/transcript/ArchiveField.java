/*
 * Indexes a transcript's certificate number as a string and restores it. The Lucene and Solr addTo
 * overloads write the same value. populate reads it back from a search result, and applyTo sets it
 * from a loose value.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ArchiveField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getCertificateNo());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getCertificateNo());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setCertificateNo(readString(resultHandler));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// toStringValue turns whatever type the caller passes into the string that
		// setCertificateNo expects.
		transcript.setCertificateNo(toStringValue(value));
	}

}
