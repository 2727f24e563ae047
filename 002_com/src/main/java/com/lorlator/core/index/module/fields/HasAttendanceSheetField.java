/*
 * Writes the record's boolean flag as BooleanStrings text and reads it back into the hit's
 * attendance-sheet flag, with one format call feeding both index kinds.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.BooleanStrings;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * The record's archived flag is stored as a BooleanStrings value under HAS_ATTENDANCE_SHEET.
 */
public class HasAttendanceSheetField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		doc.add(FieldKey.HAS_ATTENDANCE_SHEET.createField(BooleanStrings.format(record.isArchived())));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		// Solr receives the formatted string rather than a boolean, matching the Lucene field.
		solrDoc.addField(FieldKey.HAS_ATTENDANCE_SHEET.getFieldName(), BooleanStrings.format(record.isArchived()));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// BooleanStrings.parse reads back what BooleanStrings.format wrote.
		doc.setHasAttendanceSheet(BooleanStrings.parse(fieldHandler.getValue(FieldKey.HAS_ATTENDANCE_SHEET)));
	}
}
