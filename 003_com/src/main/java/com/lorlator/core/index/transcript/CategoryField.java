/*
 * Indexes a transcript's review status as a Category value and restores it. Both addTo overloads
 * write the same value. populate and applyTo rebuild the status through Category.of from the
 * stored string.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.model.Category;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CategoryField extends AbstractTranscriptField {

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final Document document) {
		Transcript transcript = indexItem.getTranscript();
		Category category = transcript.getReviewStatus();
		// A missing status is stored as the value that Category.of(null) yields. A later read then
		// passes that stored value back through Category.of instead of finding no value at all.
		this.putValue(document, category == null ? Category.of(null).getValue() : category.getValue());
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		Transcript transcript = indexItem.getTranscript();
		Category category = transcript.getReviewStatus();
		this.putValue(document, category == null ? Category.of(null).getValue() : category.getValue());
	}

	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {

		Transcript transcript = transcriptIndexEntry.getTranscript();
		// Category.of turns the string into a Category, so the restored status is a Category
		// object rather than the raw stored text.
		transcript.setReviewStatus(Category.of(readString(resultHandler)));
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {

		transcript.setReviewStatus(Category.of(toStringValue(value)));
	}

}
