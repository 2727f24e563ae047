/*
 * Stores a transcript's weight as a float in Lucene and Solr documents, and reads it back into the
 * transcript's weight from a search result record or from a raw value. The IndexField helpers
 * addValue, readFloat and toFloat do the writing and the conversions.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class GpaIndexer extends IndexField
{
	@Override
	public void addLuceneFields(final IndexItem item, final Document doc)
	{
		addValue(doc, Float.valueOf(item.getTranscript().getWeight()));
	}

	@Override
	public void addSolrFields(final IndexItem item, final SolrInputDocument doc)
	{
		addValue(doc, Float.valueOf(item.getTranscript().getWeight()));
	}

	@Override
	public void applyFilter(final TranscriptIndexEntry entry, final ResultPopulator<TranscriptField, TranscriptIndexEntry> record)
	{
		entry.getTranscript().setWeight(readFloat(record));
	}

	@Override
	public void applyValue(final Transcript t, final Object value)
	{
		t.setWeight(toFloat(value));
	}
}
