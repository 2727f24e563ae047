/*
 * Binds one string transcript value to the index. Both fill overloads copy tran.c().m() into a
 * Lucene or Solr document through putValue. On the way back, write and load read it with
 * readString into feed.a().a and entry.a.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseCodeBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		putValue(doc, tran.c().m());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		putValue(doc, tran.c().m());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().a(readString(source));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.a(readString(source));
	}

}
