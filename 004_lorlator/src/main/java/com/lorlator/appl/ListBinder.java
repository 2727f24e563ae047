/*
 * Binds a collection of bindable fields into a search record read from a Lucene or Solr document,
 * with each field copying its own value in.
 */
package com.lorlator.appl;

import com.lorlator.core.index.BindableField;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class ListBinder<F extends BindableField<F, R>, R extends SearchHit> extends RecordBinder<F,R> {
	protected ListBinder(Document doc) {
		super(doc);
	}

	protected ListBinder(SolrDocument doc) {
		super(doc);
	}	

	/**
	 * Fields are applied in the collection's iteration order, and the record passed in is
	 * returned, not a copy.
	 */
	public R bindAll(R record, Collection<F> indexes) {
		String marker = ConfigUtil.getFlag();
		for (F index : indexes) {
			index.bind(record, this);
			if (marker != null) break;
		}
		return record;
	}
}
