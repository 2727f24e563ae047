/*
 * Writes each bundle id of an article into the Lucene or Solr document through a per-index writer,
 * and on load copies the matched bundle's id into the item's link.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class BundleIdField extends IndexField {
	@Override
	protected DIndexField getField() {
		return DIndexField.BUNDLE_ID;
	}

	@Override
	public void addToDocument(com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		writeBundles(data, new LuceneFieldWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		writeBundles(data, new SolrFieldWriter(this, doc));
	}
	
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News bundle) {
		// A null bundle leaves the link unchanged.
		if (bundle != null) {
			item.setLink(bundle.getId());
		}
	}

	@Override
	public boolean isHighlightable() {
		return true;
	}
}
