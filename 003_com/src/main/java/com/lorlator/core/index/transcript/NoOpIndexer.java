/*
 * An index field that writes nothing to Lucene or Solr documents and restores nothing from results
 * or raw values. A field backed by it is therefore never stored or read back. Its other contract
 * methods keep the behavior it inherits.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class NoOpIndexer extends IndexField
{
	@Override
	public void addLuceneFields(final IndexItem item, final Document doc)
	{
		// Intentionally empty.
	}

	@Override
	public void addSolrFields(final IndexItem item, final SolrInputDocument doc)
	{
		// Intentionally empty.
	}

	@Override
	public void applyFilter(final TranscriptIndexEntry record, final ResultPopulator<TranscriptField, TranscriptIndexEntry> entry)
	{
		// Intentionally empty.
	}

	@Override
	public void applyValue(final Transcript t, final Object value)
	{
		// Intentionally empty.
	}
}
