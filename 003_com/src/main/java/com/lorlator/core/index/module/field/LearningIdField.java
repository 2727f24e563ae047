/*
 * Indexes a module's learning id when it is not blank, maps the stored value into the record's
 * source id, and turns a requested course id into criteria on the learning-id field. The source id
 * set here is what RecordKeyFunction reads through LearningObjectRecord.sourceIdOf.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class LearningIdField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		String l = course.getLearningId();
		if (StringUtils.isNotBlank(l)) {
			// Lucene gets both a stored field and a separate indexed field for the same id, so the
			// value can be returned with hits and also searched; Solr gets a single value.
			doc.add(IndexField.LEARNING_ID.createStoredField(l));
			doc.add(IndexField.LEARNING_ID.createField(l));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String l = course.getLearningId();
		if (StringUtils.isNotBlank(l)) {
			sdoc.addField(IndexField.LEARNING_ID.getFieldName(), l);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// Blank or absent text is passed through as getFieldValue returns it; no null conversion
		// happens here.
		record.setSourceId(populator.getFieldValue(IndexField.LEARNING_ID));
	}

	@Override
	public void addSearchClauses(ModuleSearchCriteria wrapper, Multimap<Occur, QueryClause> query) {
		// The wrapper's course id is matched against LEARNING_ID; a blank course id adds no
		// criteria.
		if (StringUtils.isNotBlank(wrapper.getCourseId())) {
			wrapper.addFieldCriteria(IndexField.LEARNING_ID, wrapper.getCourseId());
		}
	}


}
