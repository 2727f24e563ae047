/*
 * Stores whether a module is a GTT session as text from Values.booleanToText in Lucene and Solr,
 * and sets the record's published flag from that text when reading results.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IsGttSessionField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		doc.add(IndexField.IS_GTT_SESSION.createField(Values.booleanToText(course.isGttSession())))	;
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		sdoc.addField(IndexField.IS_GTT_SESSION.getFieldName(), Values.booleanToText(course.isGttSession()))	;
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// The published flag comes from Values.isEmpty on the stored text rather than from parsing
		// the boolean text.
		record.setPublished(Values.isEmpty(populator.getFieldValue(IndexField.IS_GTT_SESSION)));
	}

}
