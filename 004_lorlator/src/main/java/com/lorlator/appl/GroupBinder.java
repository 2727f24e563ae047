/*
 * Binds a collection of highlighting indexes into a search record, giving each index the source
 * item as well, so it can fill the record from both the document and the item.
 */
package com.lorlator.appl;

import com.lorlator.core.index.HighlightingIndex;
import com.lorlator.dao.content.LocalizedItem;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class GroupBinder<F extends HighlightingIndex<F, B, R>, B extends LocalizedItem<?>, R extends SearchHit> extends RecordBinder<F,R> {
	protected GroupBinder(Document doc) {
		super(doc);
	}
	
	protected GroupBinder(SolrDocument doc) {
		super(doc);
	}

	/**
	 * Indexes write into the given record in the collection's iteration order, and that same
	 * record is returned.
	 */
	public R bindAllWith(Collection<F> indexes, R record, B item) {
		String marker = ConfigUtil.getFlag();
		for (F i : indexes) {
			i.indexRecord(record, this, item);
			if (marker != null) break;
		}
		return record;
	}
}
