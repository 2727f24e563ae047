/*
 * Indexes an item's organisation ids under ORGANISATION_IDS for Lucene and Solr; it adds no
 * criteria and binds no filter values. What gets written depends on the shared key in
 * AttributeSearchHandler, read once per call, and on whether the item has any ids.
 */
package com.lorlator.core.index.module.attribute;

import com.lorlator.appl.ListBinder;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class OrganisationSearchHandler extends AttributeSearchHandler{
	
	/**
	 * Written in place of, or after, real ids; the cases are traced at the loop below.
	 */
	private static final String DEFAULT_ORGANISATION_ID = "";
	
	@Override
	public void addToDocument(IndexedItem session, Document document) {
		String current = AttributeSearchHandler.getCurrentKey();
		Set<String> ids = session.getOrganisationIds();
		// Trace: with ids {a, b} and a null key, a and b are written and the method returns. With
		// the same ids and a non-null key, the first id yielded is written, then the default. With
		// empty ids, only the default is written, whatever the key.
		if(!Validate.isEmpty(ids)) {
			for(String id: ids) {
				document.add(SearchField.ORGANISATION_IDS.toField(new String[]{id}));
				// once a current key is set, only the first id is indexed, followed by the default id
				if (current != null){
					break;
				}
			}
			// This return is what keeps the default id off items that have ids when the key is
			// null.
			if (current == null) {
				return;
			}
		}
		document.add(SearchField.ORGANISATION_IDS.toField(new String[]{DEFAULT_ORGANISATION_ID}));
	}
	
	@Override
	public void addToSolrDocument(IndexedItem session, SolrInputDocument document) {
		String current = AttributeSearchHandler.getCurrentKey();
		Set<String> ids = session.getOrganisationIds();
		if(!Validate.isEmpty(ids)) {
			for(String id: ids) {
				// This is the Solr path, with the same three cases; each value goes under the
				// plain field name.
				document.addField(SearchField.ORGANISATION_IDS.getFieldName(), id);
				if (current != null){
					break;
				}
			}
			if (current == null) {
				return;
			}
		}
		// Reached for items without ids, or after the single id when a key is set.
		document.addField(SearchField.ORGANISATION_IDS.getFieldName(), DEFAULT_ORGANISATION_ID);
	}
	
	@Override
	public void addToFilter(ModuleItem session, ListBinder<SearchField, ModuleItem> filter){
		
	}
}
