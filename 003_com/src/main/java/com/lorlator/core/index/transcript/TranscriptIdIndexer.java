/*
 * Indexes a transcript's offering code as a value in Solr and Lucene, and in Lucene also as a sort
 * field. It restores the code from a search result or a raw value. When the search params carry
 * columns, it adds a condition on its field with those columns.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class TranscriptIdIndexer extends IndexField
{
	@Override
	public void addLuceneFields(final IndexItem item, final Document doc)
	{
		final String code = item.getTranscript().getOfferingCode();
		addValue(doc, code);
		// The Solr method adds no such sort field.
		doc.add(field.createSortField(code));
	}

	@Override
	public void addSolrFields(final IndexItem item, final SolrInputDocument doc)
	{
		addValue(doc, item.getTranscript().getOfferingCode());
	}

	@Override
	public void applyFilter(final TranscriptIndexEntry record, final ResultPopulator<TranscriptField, TranscriptIndexEntry> entry)
	{
		record.getTranscript().setOfferingCode(readText(entry));
	}

	@Override
	public void addClauses(final SearchParams params, final Multimap<BooleanClause.Occur, QueryClause> clauses)
	{
		// A null column list adds no condition. The clause multimap is not touched here; the
		// condition goes onto the params instead.
		if (params.getColumns() != null)
		{
			params.addCondition(field, params.getColumns());
		}
	}

	@Override
	public void applyValue(final Transcript t, final Object value)
	{
		t.setOfferingCode(toText(value));
	}
}
