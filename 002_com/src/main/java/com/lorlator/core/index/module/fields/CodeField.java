/*
 * Copies the record's subtitle into the CODE field of a Lucene or Solr document and reads it back
 * into a search hit as its code.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CodeField extends ModuleIndexer {

	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		String subtitle = record.getSubtitle();
		// Null, empty or whitespace-only subtitles add no field, so such a record has no CODE
		// value in either index.
		if (StringUtils.isNotBlank(subtitle)) {
			doc.add(FieldKey.CODE.createField(subtitle));
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		String subtitle = record.getSubtitle();
		if (StringUtils.isNotBlank(subtitle)) {
			solrDoc.addField(FieldKey.CODE.getFieldName(), subtitle);
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		doc.setCode(fieldHandler.getValue(FieldKey.CODE));
	}
}
