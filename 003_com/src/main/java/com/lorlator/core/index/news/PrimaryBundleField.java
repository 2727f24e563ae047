/*
 * Indexes primary bundle data by passing article bundles to writeBundles, with a
 * PrimaryBundleLuceneWriter for Lucene and an IdSolrWriter for Solr; the value is never read back,
 * as loadField does nothing.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PrimaryBundleField extends IndexField {
	@Override
	protected DIndexField getField() {
		return DIndexField.PRIMARY_BUNDLE;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		writeBundles(data, new PrimaryBundleLuceneWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		writeBundles(data, new IdSolrWriter(this, doc));
	}
	
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
	}
}
