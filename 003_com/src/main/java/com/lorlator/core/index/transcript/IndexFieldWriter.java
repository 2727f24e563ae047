/*
 * Declares what a transcript index field does. It writes its value from an IndexItem into a Solr
 * or Lucene document, copies a stored value from a search result back into a TranscriptIndexEntry,
 * adds query clauses built from SearchParams and sets a raw value on a Transcript.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public interface IndexFieldWriter
{
	void addSolrFields(final IndexItem entry, final SolrInputDocument doc);

	void addLuceneFields(final IndexItem item, final Document doc);

	void applyFilter(final TranscriptIndexEntry record, final ResultPopulator<IndexField, TranscriptIndexEntry> entry);

	/**
	 * Clauses go into a multimap keyed by Lucene's BooleanClause.Occur, so one field can add
	 * several clauses under the same occurrence.
	 */
	void addClauses(final SearchParams params, final Multimap<BooleanClause.Occur, QueryClause> clauses);

	void apply(final IndexField field);

	void applyValue(final Transcript t, final Object value);

	boolean isEnabled();
}
