/*
 * Indexes the DurationFormatter from tran.c().ab() in its toString() form, for both Lucene and
 * Solr documents. Write and load rebuild a DurationFormatter from the stored value with the static
 * factory DurationFormatter.a before setting it on feed.a() or entry.
 */
package com.lorlator.core.index.fields;

import com.lorlator.aicc.data.model.DurationFormatter;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LessonLocationBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		DurationFormatter loc = tran.c().ab();

		// For a null formatter, the cast selects the String overload of DurationFormatter.a. The
		// null case then indexes whatever text that factory produces for null, matching how stored
		// values are parsed back.
		putValue(doc, loc == null ? DurationFormatter.a((String) null).toString() : loc.toString());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		DurationFormatter loc = tran.c().ab();

		putValue(doc, loc == null ? DurationFormatter.a((String) null).toString() : loc.toString());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().a(DurationFormatter.a(readValue(source)));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.a(DurationFormatter.a(readValue(source)));
	}

}
