/*
 * Copies the record's provider value into FACILITY_CODE for Lucene or Solr and sets it as the
 * facility code on a search hit.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FacilityCodeField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		String facilityCode = record.getProvider();

		// Null, empty and whitespace-only providers are skipped, so such records carry no
		// FACILITY_CODE field at all.
		if (StringUtils.isNotBlank(facilityCode)) {
			doc.add(FieldKey.FACILITY_CODE.createField(facilityCode));
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		String facilityCode = record.getProvider();

		if (StringUtils.isNotBlank(facilityCode)) {
			solrDoc.addField(FieldKey.FACILITY_CODE.getFieldName(), facilityCode);
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// The value is passed on as returned, without stripping.
		doc.setFacilityCode(fieldHandler.getValue(FieldKey.FACILITY_CODE));
	}
}
