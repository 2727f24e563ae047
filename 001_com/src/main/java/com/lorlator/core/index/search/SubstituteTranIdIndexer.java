/*
 * Field writer for the substitute tran ids of a transcript record. Each non-blank id is added as a
 * separate value of the SUBSTITUTE_TRAN_ID field, both to a Solr input document and to a Lucene
 * document. read fills a hit's id collection back from the stored values, and copy does nothing.
 */
package com.lorlator.core.index.search;

import com.google.common.collect.Sets;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.transcript.Enrollment2;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SubstituteTranIdIndexer extends DocumentFieldWriter
{

	@Override
	public void write(TranscriptRecord record, SolrInputDocument document)
	{
		for (String substituteTranId : record.getSubstituteTranIds())
		{
			// Blank ids are skipped: for ids "A", " " and "B", two values, "A" and "B", are
			// written.
			if (StringUtils.isNotBlank(substituteTranId))
			{
				document.addField(Condition.SUBSTITUTE_TRAN_ID.getFieldName(), substituteTranId);
			}
		}
	}

	@Override
	public void write(TranscriptRecord record, Document document)
	{
		for (String substituteTranId : record.getSubstituteTranIds())
		{
			if (StringUtils.isNotBlank(substituteTranId))
			{
				document.add(Condition.SUBSTITUTE_TRAN_ID.createField(new String[] { substituteTranId }));
			}
		}
	}

	@Override
	public void copy(Enrollment2 tran, Object results)
	{
	}

	@Override
	public void read(IndexHit tran, RecordPopulator<Condition, IndexHit> populator)
	{
		String[] substituteTranIds = populator.getValues(Condition.SUBSTITUTE_TRAN_ID);
		// Values pass through a HashSet, so repeated stored ids are added once and their order is
		// not kept.
		tran.getSubstituteTranIds().addAll(Sets.newHashSet(substituteTranIds));
	}
}
