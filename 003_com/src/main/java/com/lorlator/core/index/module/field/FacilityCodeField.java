/*
 * Indexes a module's facility code into Lucene and Solr only when it is not blank, and when
 * reading results copies the stored value into the record's format.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FacilityCodeField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		String c = course.getFacilityCode();
		// Blank or null codes add no field, so such modules simply lack it in the index.
		if (StringUtils.isNotBlank(c)) {
			doc.add(IndexField.FACILITY_CODE.createField(c));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String l = course.getFacilityCode();
		if (StringUtils.isNotBlank(l)) {
			sdoc.addField(IndexField.FACILITY_CODE.getFieldName(), l);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// No blank check here: the format receives whatever getFieldValue yields for the field,
		// including for modules indexed without it.
		record.setFormat(populator.getFieldValue(IndexField.FACILITY_CODE));
	}

}
