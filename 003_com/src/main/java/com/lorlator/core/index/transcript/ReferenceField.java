/*
 * Indexes a transcript's program code, restores it from results, and turns a search text into a
 * filter on it. The Solr document gets the value only through putValue. The Lucene document also
 * gets a separate field built by toField.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class ReferenceField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		putValue(document, transcript.getProgramCode());
		// Besides whatever putValue writes, the Lucene document receives the field's own toField
		// form of the same code.
		document.add(field.toField(transcript.getProgramCode()));
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		putValue(document, transcript.getProgramCode());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setProgramCode(readString(resultHandler));
	}

	@Override
	public void addConditions(SearchParams params, Multimap<Occur, QueryClause> conditions) {
		String value = params.getQueryText2();
		// isNotBlank skips null, empty and whitespace-only text. A blank search text therefore
		// adds no condition, and the search is left unfiltered by program code.
		if (StringUtils.isNotBlank(value)) {
			params.addCondition(field, value);
		}
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {
		transcript.setProgramCode(toStringValue(value));
	}

}
