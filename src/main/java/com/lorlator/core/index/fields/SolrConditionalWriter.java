package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.solr.common.SolrInputDocument;

/**
 * Writes the language of the primary bundle, the first of the competency, to a Solr document;
 * the other bundles add nothing.
 */
class SolrConditionalWriter implements FieldWriter {

	final PrimaryBundleField owner;

	final SolrInputDocument document;

	SolrConditionalWriter(PrimaryBundleField owner, SolrInputDocument document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		// Only the first bundle writes its language. Every other bundle, and a record not in the
		// list, adds nothing.
		if (entity.getLanguageBundles().indexOf(record) == 0) {
			this.document.addField(this.owner.field().getFieldName(), record.getLanguageTag());
		}
	}
}
