package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.BoolStrings;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * The record's archived flag is stored as a BoolStrings value under HAS_ATTENDANCE_SHEET.
 */
public class HasAttendanceSheetField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		// Always written, so every document carries this field.
		doc.add(FieldKey.HAS_ATTENDANCE_SHEET.createField(BoolStrings.format(record.isArchived())));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		solrDoc.addField(FieldKey.HAS_ATTENDANCE_SHEET.getFieldName(), BoolStrings.format(record.isArchived()));
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// BoolStrings.parse reads back what BoolStrings.format wrote.
		doc.setHasAttendanceSheet(BoolStrings.parse(fieldHandler.getValue(FieldKey.HAS_ATTENDANCE_SHEET)));
	}
}
