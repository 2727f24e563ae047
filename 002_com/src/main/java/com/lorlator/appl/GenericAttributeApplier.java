package com.lorlator.appl;

import com.lorlator.core.index.IndexField;
import com.lorlator.dao.binders.LocalizedEntry;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * These items are designed to apply attributes from index fields to search
 * results through a binder, using index and search classes that extend:
 * 
 * SearchResult, IndexableField2, IndexField
 */
public class GenericAttributeApplier<F extends IndexField<F, B, R>, B extends LocalizedEntry<?>, R extends SearchResult> extends DynamicAttributeReader<F,R> {
	
	protected GenericAttributeApplier(Document doc) {
		super(doc);
	}
	
	protected GenericAttributeApplier(SolrDocument doc) {
		super(doc);
	}

	public R applyAll(Collection<F> fields, R result, B binder) {
		for (IndexField<F,B,R> f : fields) {
			f.apply(result, this, binder);
		}
		return result;
	}
}
