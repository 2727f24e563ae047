/*
 * Writes each bundle's language tag into the Lucene or Solr document through language-specific
 * writers; the field is never read back into results, as loadField does nothing.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LanguageField extends IndexField {
	@Override
	protected DIndexField getField() {
		return DIndexField.LANGUAGE;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		writeBundles(data, new LanguageLuceneWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		writeBundles(data, new LanguageSolrWriter(this, doc));
	}
	
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
	}	
}
