package com.lorlator.appl;

import com.lorlator.core.index.EntityBinder;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * These items are designed to apply attributes from index fields to search
 * results, using index and search classes that extend:
 * 
 * SearchResult, IndexableField2, EntityBinder
 */
public class AttributeApplier<F extends EntityBinder<F,R>, R extends SearchResult> extends DynamicAttributeReader<F,R> {
	
	protected AttributeApplier(Document doc) {
		super(doc);
	}
	
	protected AttributeApplier(SolrDocument doc) {
		super(doc);
	}

	public R applyAll(R result, Collection<F> fields) {
		for (F f : fields) {
			f.bind(result, this);
		}
		return result;
	}
}
