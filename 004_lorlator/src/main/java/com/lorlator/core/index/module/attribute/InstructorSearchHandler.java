/*
 * Indexes an item's instructor ids under INSTRUCTOR_IDS and turns requested instructor ids into
 * field criteria; it binds no filter values. Both indexing paths read AttributeSearchHandler's
 * shared key at the start, so a key set before the call decides how many ids get written.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ListBinder;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class InstructorSearchHandler extends AttributeSearchHandler{
	
	@Override
	public void addToDocument(IndexedItem session, Document document) {
		// Read once into a local, so the whole loop follows a single setting even if the shared
		// key changes during the call.
		String current = AttributeSearchHandler.getCurrentKey();
		Set<String> instructorIds = session.getInstructorIds();
		if(!Validate.isEmpty(instructorIds))
			for(String instructorId: instructorIds) {
				// Each id becomes its own field value. With a null key, ids {a, b} give two
				// INSTRUCTOR_IDS entries; with a non-null key, only the id the set yields first is
				// written.
				document.add(SearchField.INSTRUCTOR_IDS.toField(new String[]{instructorId}));
				// once a current key is set, only the first id is indexed
				if (current != null){
					break;
				}
			}
	}
	
	@Override
	public void addToSolrDocument(IndexedItem session, SolrInputDocument document) {
		String current = AttributeSearchHandler.getCurrentKey();
		Set<String> instructorIds = session.getInstructorIds();
		if(!Validate.isEmpty(instructorIds))
			for(String instructorId: instructorIds) {
				// This is the Solr path, with the same cutoff rule; the raw id is stored under the
				// plain field name.
				document.addField(SearchField.INSTRUCTOR_IDS.getFieldName(), instructorId);
				if (current != null){
					break;
				}
			}
	}
	
	
	@Override
	public void addToFilter(ModuleItem session, ListBinder<SearchField, ModuleItem> filter){
		
	}
	
	@Override
	public void addCriteria(SearchCriteria fields, Multimap<BooleanClause.Occur, QueryClause> fieldQueries){
		// When Validate.isEmpty reports no requested instructor ids, no criterion is added and
		// results are not narrowed by instructor.
		if(!Validate.isEmpty(fields.getInstructorIds())) {
			fields.addFieldCriteria(SearchField.INSTRUCTOR_IDS, fields.getInstructorIds());
		}
	}
}
