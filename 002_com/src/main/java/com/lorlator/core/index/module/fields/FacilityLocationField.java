/*
 * Indexes the record's level string under FACILITY_LOCATION, skipping blank values, and copies the
 * stored value onto the hit as its facility location.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FacilityLocationField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		String level = record.getLevel();

		if (StringUtils.isNotBlank(level)) {
			doc.add(FieldKey.FACILITY_LOCATION.createField(level));
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		String level = record.getLevel();

		if (StringUtils.isNotBlank(level)) {
			solrDoc.addField(FieldKey.FACILITY_LOCATION.getFieldName(), level);
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// Unlike the facility id, the value is set as returned, with no trimming or null
		// conversion.
		doc.setFacilityLocation(fieldHandler.getValue(FieldKey.FACILITY_LOCATION));
	}
}
