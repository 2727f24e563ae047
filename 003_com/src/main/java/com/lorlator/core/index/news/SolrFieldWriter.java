/*
 * Adds one Solr field per write call, named by localizedSolrName for the bundle's locale tag and
 * holding the bundle id.
 */
package com.lorlator.core.index.news;

import com.lorlator.dao.binding.News;

import org.apache.solr.common.SolrInputDocument;

class SolrFieldWriter implements FieldWriter {
	final SolrInputDocument document;
	final BundleIdField field;
	
	SolrFieldWriter(final BundleIdField field, final SolrInputDocument document) {
		this.field = field;
		this.document = document;
	}
	
	@Override
	public void write(final com.lorlator.appl.R.ArticleData2 data, final News bundle) {
		// The article data is not used, and a null bundle throws here.
		document.addField(field.getField().localizedSolrName(bundle.getLocaleTag()), bundle.getId());
	}
}
