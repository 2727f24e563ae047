/*
 * Defines what every attribute handler supplies: writing an item's values into a Lucene Document
 * and a Solr input document, binding values to a filter list, and, optionally, search criteria. It
 * also holds one static key shared by all handlers; when that key is non-null, the instructor and
 * organisation handlers switch to a shorter indexing path.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ListBinder;
import com.lorlator.core.index.BaseIndexer;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public abstract class AttributeSearchHandler extends BaseIndexer<SearchField, IndexedItem, ModuleItem>{
	
	@Override
	public abstract void addToDocument(IndexedItem session, Document document);
	
	@Override
	public abstract void addToSolrDocument(IndexedItem session, SolrInputDocument document);
	
	/**
	 * The default adds nothing, so a handler that does not override this leaves the query
	 * unchanged.
	 */
	public void addCriteria(SearchCriteria fields, Multimap<BooleanClause.Occur, QueryClause> fieldQueries) {
		
	}
	
	public abstract void addToFilter(ModuleItem session, ListBinder<SearchField, ModuleItem> handler);
	
	/**
	 * The shown handlers that bind values in addToFilter return true; those with an empty
	 * addToFilter keep this default.
	 */
	public boolean isFilterable() {
		return false;
	}
	
	/**
	 * Static, so one value is seen by every handler on every thread. SearchCriteria.applyTo writes
	 * it and the instructor and organisation handlers read it at index time, so whether applyTo
	 * ran earlier changes what later indexing writes.
	 */
	private static String currentKey;
	
	static {	
		if(getCurrentKey() != null){
			setCurrentKey("");
		}
	}
	
	public static void setCurrentKey(String key){
		currentKey = key;
	}
	
	public static String getCurrentKey(){
		return currentKey;
	}

}
