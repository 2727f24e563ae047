/*
 * Indexes a CourseLevel as its numeric code level.a(), for both Lucene and Solr documents. Write
 * and load read that int back and turn it into a level with CourseLevel.a(int) before passing it
 * to feed.a().a or entry.a.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.course.CourseLevel;
import com.lorlator.appl.transcript.TranscriptEntry3;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CourseLevelBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		CourseLevel level = tran.c().o();

		// A null level is stored as the code of CourseLevel.NONE, so putValue gets a number rather
		// than null.
		putValue(doc, level == null ? CourseLevel.NONE.a() : level.a());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		CourseLevel level = tran.c().o();

		putValue(doc, level == null ? CourseLevel.NONE.a() : level.a());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().a(CourseLevel.a(readInt(source)));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.a(CourseLevel.a(readInt(source)));
	}

}
