/*
 * Adds a bundle's language tag to a given Solr document, under the Solr name of the field that the
 * language field holds.
 */
package com.lorlator.core.index.news;

import com.lorlator.dao.binding.News;

import org.apache.solr.common.SolrInputDocument;

/**
 * Writes the language of each bundle to a Solr document.
 */
class LanguageSolrWriter implements FieldWriter {
	final SolrInputDocument document;
	final LanguageField field;

	LanguageSolrWriter(final LanguageField field, final SolrInputDocument document) {
		this.field = field;
		this.document = document;
	}

	@Override
	public void write(final com.lorlator.appl.R.ArticleData2 data, final News bundle) {
		// SolrInputDocument.addField appends rather than replaces, so each call on the same
		// document adds one more language value.
		document.addField(field.getField().getSolrName(), bundle.getLanguageTag());
	}
}
