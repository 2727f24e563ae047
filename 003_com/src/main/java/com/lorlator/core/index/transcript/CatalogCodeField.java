/*
 * Indexes a catalog key built from a transcript's program code and owner display name. Both addTo
 * overloads build the key in the same way, so Lucene and Solr hold identical values. The key is
 * never read back into a transcript. Searching uses it as a filter when stop words are given.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class CatalogCodeField extends AbstractTranscriptField {

	@Override
	public void addTo(TranscriptIndexItem indexItem, Document document) {
		// The two parts go to KeyBuilder in this order, program code first. Changing the order or
		// the parts changes every stored key, and earlier documents stop matching.
		String catalogCode = KeyBuilder.build(indexItem.getTranscript().getProgramCode(), indexItem.getTranscript().getOwnerDisplayName());
		this.putValue(document, catalogCode);
	}

	@Override
	public void addTo(final TranscriptIndexItem indexItem, final SolrInputDocument document) {
		String catalogCode = KeyBuilder.build(indexItem.getTranscript().getProgramCode(), indexItem.getTranscript().getOwnerDisplayName());
		this.putValue(document, catalogCode);
	}


	/**
	 * The key is derived from other transcript fields, so there is nothing to restore here.
	 */
	@Override
	public void populate(TranscriptIndexEntry transcriptIndexEntry,
			ResultPopulator<IndexField, TranscriptIndexEntry> resultHandler) {
		// Do nothing
	}

	@Override
	public void addConditions(SearchParams params, Multimap<Occur, QueryClause> conditions) {
		// No condition is added when the stop-word collection is null or empty, so the search is
		// left unfiltered by this field.
		if (CollectionUtils.isNotEmpty(params.getStopWords())) {
			params.addCondition(field, params.getStopWords());
		}
	}

	@Override
	public void applyTo(Transcript transcript, Object value) {
		// Do nothing
	}

}
