/*
 * Indexes the article id and, on load, copies the stored id value into the item's bundle id,
 * ignoring any bundle argument.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IdField extends IndexField {
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
		item.setBundleId(populator.getFieldValue(getField()));
	}

	@Override
	protected DIndexField getField() {
		return DIndexField.ID;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		// The id is written as given, with no conversion, so it is stored in the same form that
		// loadField later reads.
		doc.add(getField().createField(data.getId()));
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		doc.addField(getField().getSolrName(), data.getId());
	}
}
