/*
 * Writes a module's end date into a Lucene document and a Solr document as epoch milliseconds, and
 * reads it back from a search hit into the record's modified date. Both indexing paths substitute
 * -1 when EKPDate.isNull reports no date, so every indexed module carries this field.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EndDateField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// -1 marks a missing date; a date 5000 ms after the epoch becomes the text "5000", which
		// Lucene gets as a string and Solr as a long.
		long endDate = EKPDate.isNull(course.getEndDate()) ? -1 : course.getEndDate().getTime();
		doc.add(IndexField.END_DATE.createField(String.valueOf(endDate)));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		long endDate = EKPDate.isNull(course.getEndDate()) ? -1 : course.getEndDate().getTime();
		sdoc.addField(IndexField.END_DATE.getFieldName(), endDate);
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		String endTime = populator.getFieldValue(IndexField.END_DATE);
		// Blank or absent stored text leaves the record unchanged; text that is not a whole number
		// makes Long.parseLong throw NumberFormatException.
		if (StringUtils.isNotBlank(endTime)) {
			record.setModifiedDate(new Timestamp(Long.parseLong(endTime)));
		}
	}

}
