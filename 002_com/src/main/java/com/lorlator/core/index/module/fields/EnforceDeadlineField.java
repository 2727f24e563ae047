/*
 * Indexes the record's search hint under ENFORCE_DEADLINE and, when reading a hit, turns a
 * non-blank stored hint into the enforce-deadline value through ContextInfo.parse.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.ContextInfo;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnforceDeadlineField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		// No blank check is made here, so getSearchHint's value, blank or not, goes straight to
		// createField.
		doc.add(FieldKey.ENFORCE_DEADLINE.createField(record.getSearchHint()));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		solrDoc.addField(FieldKey.ENFORCE_DEADLINE.getFieldName(), record.getSearchHint());
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		String searchHint = fieldHandler.getValue(FieldKey.ENFORCE_DEADLINE);

		if (StringUtils.isNotBlank(searchHint)) {
			doc.setEnforceDeadline(ContextInfo.parse(searchHint));
		}
	}
}
