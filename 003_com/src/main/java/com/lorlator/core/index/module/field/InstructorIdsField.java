/*
 * Indexes each instructor id of a module as a separate value of one multi-valued field in Lucene
 * and Solr, and turns the search wrapper's instructor ids into field criteria. Modules with no
 * instructors contribute no field, and nothing is read back into records.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class InstructorIdsField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		Set<String> ids = course.getInstructorIds();
		// Validate.isEmpty guards the loop; a set of three ids produces three values under
		// INSTRUCTOR_IDS, and being a set it holds no duplicates.
		if (!Validate.isEmpty(ids)) {
			for (String id : ids) {
				doc.add(IndexField.INSTRUCTOR_IDS.createField(id));
			}
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		Set<String> ids = course.getInstructorIds();
		if (!Validate.isEmpty(ids)) {
			for (String id : ids) {
				sdoc.addField(IndexField.INSTRUCTOR_IDS.getFieldName(), id);
			}
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// no field mapping into ResultPopulator
	}

	@Override
	public void addSearchClauses(ModuleSearchCriteria wrapper, Multimap<Occur, QueryClause> multimap) {
		// With no instructor ids requested, no criteria are added; otherwise the whole collection
		// is recorded on the wrapper.
		if (!Validate.isEmpty(wrapper.getInstructorIds())) {
			wrapper.addFieldCriteria(IndexField.INSTRUCTOR_IDS, wrapper.getInstructorIds());
		}
	}



}
