/*
 * Adds the language tag under the plain field name on every call, with no primary-bundle or blank
 * check, so repeated calls make the Solr field multi-valued.
 */
package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.solr.common.SolrInputDocument;

/**
 * Writes the language of each bundle to a Solr document.
 */
class SolrKeywordWriter implements FieldWriter {

	final LanguageField owner;

	final SolrInputDocument document;

	SolrKeywordWriter(LanguageField owner, SolrInputDocument document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		this.document.addField(this.owner.field().getFieldName(), record.getLanguageTag());
	}
}
