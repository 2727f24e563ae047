/*
 * Indexes a TranscriptStatus as the value status.a() returns, for both Lucene and Solr documents.
 * Write and load convert the stored value back with TranscriptStatus.a before setting feed.a().a
 * or entry.a.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptStatus;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class TranscriptStatusBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		TranscriptStatus status = tran.c().aj();

		// A null status is replaced by the status TranscriptStatus.b() returns, so putValue
		// receives that status's value instead of null.
		putValue(doc, status == null ? TranscriptStatus.b().a() : status.a());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		TranscriptStatus status = tran.c().aj();

		putValue(doc, status == null ? TranscriptStatus.b().a() : status.a());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().a(TranscriptStatus.a(readValue(source)));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.a(TranscriptStatus.a(readValue(source)));
	}

}
