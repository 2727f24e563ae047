/*
 * Indexes the record's created-at time as epoch milliseconds under ENROLLMENT_START_DATE, using -1
 * when it is unset. Reading a hit sets nothing from this field, so it only affects what is written
 * to the index.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.EKPDate;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnrollmentStartDateField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		long startDate = -1L;

		if (!EKPDate.isNull(record.getCreatedAt())) {
			startDate = record.getCreatedAt().getTime();
		}
		// Lucene gets String.valueOf the number while Solr gets the long itself, so both hold e.g.
		// -1 for a missing date.
		doc.add(FieldKey.ENROLLMENT_START_DATE.createField(String.valueOf(startDate)));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		long startDate = -1L;

		if (!EKPDate.isNull(record.getCreatedAt())) {
			startDate = record.getCreatedAt().getTime();
		}
		solrDoc.addField(FieldKey.ENROLLMENT_START_DATE.getFieldName(), startDate);
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
	}
}
