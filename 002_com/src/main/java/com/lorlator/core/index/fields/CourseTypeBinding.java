/*
 * Indexes a CourseStatus as the code status.b() returns, for both Lucene and Solr documents. Write
 * and load read the int back and convert it with CourseStatus.a(int) before setting feed.a().a or
 * entry.a.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseTypeBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		CourseStatus status = tran.c().C();

		// A missing status is written as the code of CourseStatus.UNKNOWN, so the field carries a
		// value even when C() returns null.
		putValue(doc, status == null ? CourseStatus.UNKNOWN.b() : status.b());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		CourseStatus status = tran.c().C();

		putValue(doc, status == null ? CourseStatus.UNKNOWN.b() : status.b());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().a(CourseStatus.a(readInt(source)));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.a(CourseStatus.a(readInt(source)));
	}

}
