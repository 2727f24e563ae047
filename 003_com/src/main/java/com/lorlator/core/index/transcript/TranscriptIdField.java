/*
 * Indexes a transcript's course id as a string and restores it. addConditions turns a collection
 * of ids from the search parameters into a filter.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class TranscriptIdField extends AbstractTranscriptField {

	@Override
	public void addTo(TranscriptIndexItem indexItem, Document document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getCourseId());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		this.putValue(document, transcript.getCourseId());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		transcript.setCourseId(readString(resultHandler));
	}

	@Override
	public void addConditions(SearchParams params, Multimap<Occur, QueryClause> conditions) {
		Collection<String> values = params.getFields2();
		if (values != null) {
			// Only null skips the filter. An empty collection is still passed on as a condition.
			// The condition is attached to TRANSCRIPT_ID by name rather than to this object's
			// inherited field.
			params.addCondition(IndexField.TRANSCRIPT_ID, values);
		}
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		// toStringValue converts the untyped value before setCourseId receives it.
		transcript.setCourseId(toStringValue(value));
	}

}
