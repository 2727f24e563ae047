/*
 * Indexes the b() value of the CourseInfo that tran.c().af() returns, for both Lucene and Solr
 * documents. Write reads the stored value back with readValue into feed.a().r, while load uses
 * readText into entry.r.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseIdBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		CourseInfo details = tran.c().af();

		// When the record has no CourseInfo, putValue receives null instead of b() being called on
		// a null reference.
		putValue(doc, details == null ? null : details.b());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		CourseInfo details = tran.c().af();

		putValue(doc, details == null ? null : details.b());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().r(readValue(source));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.r(readText(source));
	}

}
