/*
 * Indexes a module's facility location into Lucene and Solr when it is not blank, and on reading
 * results copies the stored text into the record's rights.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FacilityLocationField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		String l = course.getFacilityLocation();
		if (StringUtils.isNotBlank(l)) {
			doc.add(IndexField.FACILITY_LOCATION.createField(l));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String l = course.getFacilityLocation();
		if (StringUtils.isNotBlank(l)) {
			sdoc.addField(IndexField.FACILITY_LOCATION.getFieldName(), l);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// Set without a blank check, so a module indexed without a location passes on whatever
		// getFieldValue returns for the absent field.
		record.setRights(populator.getFieldValue(IndexField.FACILITY_LOCATION));
	}

}
