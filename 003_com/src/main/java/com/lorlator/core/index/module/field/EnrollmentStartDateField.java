/*
 * Writes a module's enrollment start date into Lucene and Solr as epoch milliseconds, with -1
 * standing for a date EKPDate.isNull rejects. Nothing is read back from search hits for this
 * field.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.EKPDate;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnrollmentStartDateField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// The same -1 convention as the end-date fields keeps range comparisons on numbers across
		// all modules.
		long startDate = EKPDate.isNull(course.getEnrollmentStartDate()) ? -1 : course.getEnrollmentStartDate().getTime();
		doc.add(IndexField.ENROLLMENT_START_DATE.createField(String.valueOf(startDate)));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		long startDate = EKPDate.isNull(course.getEnrollmentStartDate()) ? -1 : course.getEnrollmentStartDate().getTime();
		sdoc.addField(IndexField.ENROLLMENT_START_DATE.getFieldName(), startDate);
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// not mapped
	}
}
