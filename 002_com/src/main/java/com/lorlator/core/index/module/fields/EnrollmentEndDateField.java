/*
 * Writes the record's updated-at time as epoch milliseconds under ENROLLMENT_END_DATE, or -1 when
 * EKPDate.isNull reports it unset, and parses the stored number back into the hit's enrollment end
 * date.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnrollmentEndDateField extends ModuleIndexer {

	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		long dueDate = -1L;

		if (!EKPDate.isNull(record.getUpdatedAt())) {
			dueDate = record.getUpdatedAt().getTime();
		}
		// The Lucene field gets the decimal text, e.g. "-1" or "1000", whereas the Solr method
		// adds the long value.
		doc.add(FieldKey.ENROLLMENT_END_DATE.createField(String.valueOf(dueDate)));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		long dueDate = -1L;

		if (!EKPDate.isNull(record.getUpdatedAt())) {
			dueDate = record.getUpdatedAt().getTime();
		}
		solrDoc.addField(FieldKey.ENROLLMENT_END_DATE.getFieldName(), dueDate);
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		String attr = fieldHandler.getValue(FieldKey.ENROLLMENT_END_DATE);

		if (StringUtils.isNotBlank(attr)) {
			// "-1" is not blank, so it is parsed into Timestamp(-1) rather than skipped.
			doc.setEnrollmentEndDate(new Timestamp(Long.parseLong(attr)));
		}
	}
}
