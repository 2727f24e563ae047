/*
 * Writes the non-blank values of an IndexItem as SUBSTITUTE_TRAN_ID fields into Solr or Lucene
 * documents. On read, it collects every stored substitute id of a result into the entry's id set.
 * Setting a raw value on a Transcript does nothing for this field.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Sets;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.transcript.Transcript;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SubstituteIdIndexer extends IndexField
{
	@Override
	public void addSolrFields(final IndexItem item, final SolrInputDocument doc)
	{
		final String[] flags = flags();
		for (final String substitute : item.getValues())
		{
			// Null and blank values are skipped, and the rest are added as repeated values under
			// one field name.
			if (StringUtils.isNotBlank(substitute))
			{
				doc.addField(TranscriptField.SUBSTITUTE_TRAN_ID.fieldName(), substitute);
			}

			if (flags != null)
			{
				break;
			}
		}
	}

	@Override
	public void addLuceneFields(final IndexItem item, final Document doc)
	{
		final String[] flags = flags();
		for (final String substitute : item.getValues())
		{
			if (StringUtils.isNotBlank(substitute))
			{
				doc.add(TranscriptField.SUBSTITUTE_TRAN_ID.createField(new String[]{substitute}));
			}
			if (flags != null)
			{
				break;
			}
		}
	}

	@Override
	public void applyFilter(final TranscriptIndexEntry record, final ResultPopulator<TranscriptField, TranscriptIndexEntry> entry)
	{
		final String[] substitutes = entry.getValues(TranscriptField.SUBSTITUTE_TRAN_ID);
		// Duplicates collapse in the set, and ids already in the entry stay and are added to.
		record.getIds().addAll(Sets.newHashSet(substitutes));
	}

	@Override
	public void applyValue(final Transcript t, final Object value)
	{
		// Intentionally empty.
	}
}
