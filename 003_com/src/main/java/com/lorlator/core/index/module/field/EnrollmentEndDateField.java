/*
 * Writes a module's enrollment end date into Lucene and Solr as epoch milliseconds and maps it
 * back onto the record's expiry date when reading results. A date that EKPDate.isNull rejects is
 * indexed as -1, so the field is present for every module.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnrollmentEndDateField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// Example: a date 2000 ms after the epoch is indexed as "2000"; a null-like date as "-1".
		long endDate = EKPDate.isNull(course.getEnrollmentEndDate()) ? -1 : course.getEnrollmentEndDate().getTime();
		doc.add(IndexField.ENROLLMENT_END_DATE.createField(String.valueOf(endDate)));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		long endDate = EKPDate.isNull(course.getEnrollmentEndDate()) ? -1 : course.getEnrollmentEndDate().getTime();
		sdoc.addField(IndexField.ENROLLMENT_END_DATE.getFieldName(), endDate);
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		String expiry = populator.getFieldValue(IndexField.ENROLLMENT_END_DATE);
		// Only non-blank text is parsed; non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		if (StringUtils.isNotBlank(expiry)) {
			record.setExpiryDate(new Timestamp(Long.parseLong(expiry)));
		}
	}

}
