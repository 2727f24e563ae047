/*
 * Indexes a module's facility id into Lucene and Solr only when it is not blank, and when reading
 * results places the stored id into the record's URL.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FacilityIdField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		String l = course.getFacilityId();
		if (StringUtils.isNotBlank(l)) {
			doc.add(IndexField.FACILITY_ID.createField(l));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String l = course.getFacilityId();
		if (StringUtils.isNotBlank(l)) {
			sdoc.addField(IndexField.FACILITY_ID.getFieldName(), l);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// stripToNull trims the stored id and turns blank or missing text into null, so the URL is
		// either a trimmed id or null.
		record.setUrl(StringUtils.stripToNull(populator.getFieldValue(IndexField.FACILITY_ID)));
	}

}
