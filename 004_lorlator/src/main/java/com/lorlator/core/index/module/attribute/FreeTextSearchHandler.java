/*
 * Indexes an item's free-text dynamic attributes under SESSION_ATTRIBUTE_FREETEXT, and reuses that
 * type and field pair for filter binding and search criteria. Wrapping each target with
 * DocumentAdapter lets one indexAttribute call serve Lucene and Solr documents alike.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.DocumentAdapter;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class FreeTextSearchHandler extends AttributeSearchHandler{
	
	@Override
	public void addToDocument(IndexedItem session, Document document) {
		indexAttribute(session, AttributeType.FREE_TEXT, SearchField.SESSION_ATTRIBUTE_FREETEXT, DocumentAdapter.wrap(document));
	}
	
	@Override
	public void addToSolrDocument(IndexedItem session, SolrInputDocument document) {
		indexAttribute(session, AttributeType.FREE_TEXT, SearchField.SESSION_ATTRIBUTE_FREETEXT, DocumentAdapter.wrap(document));
	}
	
	@Override
	public void addToFilter(ModuleItem session, ListBinder<SearchField, ModuleItem> filter) {
		// Binds under the same type and field as indexing, keeping filter values aligned with what
		// was written.
		filter.bind(session, AttributeType.FREE_TEXT, SearchField.SESSION_ATTRIBUTE_FREETEXT);
	}

	@Override
	public void addCriteria(SearchCriteria fields, Multimap<BooleanClause.Occur, QueryClause> fieldQueries){
		// The pair passed here must match the one in the indexing calls, or criteria would target
		// a field that holds no free-text values.
		addAttributeCriteria(fields, AttributeType.FREE_TEXT, SearchField.SESSION_ATTRIBUTE_FREETEXT);
	}

	@Override
	public boolean isFilterable() {
		return true;
	}
}
