/*
 * Stores the record's region under FACILITY_ID when it is not blank and restores it as the hit's
 * facility id.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FacilityIdField extends ModuleIndexer {

	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		String facilityId = record.getRegion();

		if (StringUtils.isNotBlank(facilityId)) {
			doc.add(FieldKey.FACILITY_ID.createField(facilityId));
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		String facilityId = record.getRegion();

		if (StringUtils.isNotBlank(facilityId)) {
			solrDoc.addField(FieldKey.FACILITY_ID.getFieldName(), facilityId);
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// stripToNull trims surrounding whitespace and turns a blank or absent value into null,
		// e.g. " 12 " becomes "12" and "  " becomes null.
		doc.setFacilityId(StringUtils.stripToNull(fieldHandler.getValue(FieldKey.FACILITY_ID)));
	}
}
