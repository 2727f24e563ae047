/*
 * Stores whether a module has an attendance sheet as text from Values.booleanToText in Lucene and
 * Solr, and sets the record's active flag from that text when reading results.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class HasAttendanceSheetField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// Added for every module, whether the flag is true or false, so the field is never absent.
		doc.add(IndexField.HAS_ATTENDANCE_SHEET.createField(Values.booleanToText(course.hasAttendanceSheet())))	;
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		sdoc.addField(IndexField.HAS_ATTENDANCE_SHEET.getFieldName(), Values.booleanToText(course.hasAttendanceSheet()))	;
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// The active flag is the result of Values.isEmpty on the stored text, not a parse of the
		// boolean text back into a boolean.
		record.setActive(Values.isEmpty(populator.getFieldValue(IndexField.HAS_ATTENDANCE_SHEET)));
	}

}
