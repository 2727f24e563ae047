/*
 * Binds the value tran.c().A() to Lucene and Solr documents. Write and load read it with readValue
 * into feed.a().i and entry.i. The class also overrides restrict to narrow an IndexResult by the
 * collection that result.x() returns.
 */
package com.lorlator.core.index.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.core.index.query.criteria.IndexedField;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class TagSetBinding extends TranscriptFieldBinding {

	@Override
	public void fill(TranscriptRecord tran, Document doc) {
		putValue(doc, tran.c().A());
	}

	@Override
	public void fill(TranscriptRecord tran, SolrInputDocument doc) {
		putValue(doc, tran.c().A());
	}

	@Override
	public void write(IndexRow feed, AttributeApplier<TranscriptField, IndexRow> source) {
		feed.a().i(readValue(source));
	}

	@Override
	public void load(TranscriptEntry3 entry, Object source) {
		entry.i(readValue(source));
	}

	@Override
	public void restrict(IndexResult result, Multimap<Occur, IndexedField> clauses) {
		Collection<String> source = result.x();
		// A null collection leaves the result as it is, and only a non-null one is passed to
		// result.a together with this binding's field.
		if (source != null) {
			result.a(field, source);
		}
	}

}
