/*
 * Indexes a transcript's source, an AssignmentType, by its numeric code and restores it. Both
 * addTo overloads store the code, or null when no source is set.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LevelField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		AssignmentType source = transcript.getSource();
		this.putValue(document, source == null ? null : source.getCode());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		AssignmentType source = transcript.getSource();
		this.putValue(document, source == null ? null : source.getCode());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		String value = readString(resultHandler);
		// The stored code comes back as text. A null text stays a null source. Otherwise "3" is
		// parsed to 3 and passed to fromCode(3). A non-numeric string throws
		// NumberFormatException.
		AssignmentType source = value == null ? null : AssignmentType.fromCode(Integer.parseInt(value));
		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setSource(source);
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// applyTo skips the string step: toInt yields the code, and fromCode maps it to the type.
		transcript.setSource(AssignmentType.fromCode(toInt(value)));
	}

}
