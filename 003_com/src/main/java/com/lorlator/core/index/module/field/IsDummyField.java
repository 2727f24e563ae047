/*
 * Stores a module's dummy flag as text from Values.booleanToText in Lucene and Solr; no value is
 * mapped back onto records.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IsDummyField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// Added for true and false alike, so filtering on this field reaches every indexed module.
		doc.add(IndexField.IS_DUMMY.createField(Values.booleanToText(course.isDummy())))	;
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		sdoc.addField(IndexField.IS_DUMMY.getFieldName(), Values.booleanToText(course.isDummy()))	;
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// not mapped
	}

}
