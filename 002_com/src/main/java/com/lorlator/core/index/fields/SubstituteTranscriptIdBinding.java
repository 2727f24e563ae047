/*
 * Indexes the collection of ids from tran.d() as a multi-valued SUBSTITUTE_TRAN_ID field. Each id
 * is added as a separate value rather than through putValue. Write gathers every stored value from
 * the applier into feed.b(). Load leaves the entry unchanged.
 */
package com.lorlator.core.index.fields;

import com.google.common.collect.Sets;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SubstituteTranscriptIdBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		for (Iterator<String> i = tran.d().iterator(); i.hasNext();) {
			String id = i.next();
			// Null, empty and whitespace-only ids are skipped, so for ids "a", " " and "b" only
			// "a" and "b" reach the Solr document.
			if (StringUtils.isNotBlank(id)) {
				doc.addField(TranscriptField.SUBSTITUTE_TRAN_ID.b(), id);
			}
		}
	}

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		for (Iterator<String> i = tran.d().iterator(); i.hasNext();) {
			String id = i.next();
			if (StringUtils.isNotBlank(id)) {
				doc.add(TranscriptField.SUBSTITUTE_TRAN_ID.a(id));
			}
		}
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		String[] values = source.a(TranscriptField.SUBSTITUTE_TRAN_ID);
		// Passing the values through a HashSet drops repeats before they are added, so stored
		// values "a", "a", "b" add two ids.
		feed.b().addAll(Sets.newHashSet(values));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {}

}
