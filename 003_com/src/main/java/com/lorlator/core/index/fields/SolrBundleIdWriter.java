/*
 * Solr counterpart of LuceneBundleIdWriter: for each language record it receives, it adds the
 * bundle id under the Solr field name localized by that record's language tag.
 */
package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.solr.common.SolrInputDocument;

class SolrBundleIdWriter implements FieldWriter {

	final BundleIdField owner;

	final SolrInputDocument document;

	SolrBundleIdWriter(BundleIdField owner, SolrInputDocument document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		this.document.addField(owner.field().localizedSolrFieldName(record.getLanguageTag()), record.getBundleId());
	}

}
