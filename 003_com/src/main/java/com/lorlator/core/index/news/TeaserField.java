/*
 * Writes article teasers into Lucene or Solr documents, copies a teaser into each result item and
 * supports highlighting by swapping a bundle's teaser for its highlighted form.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class TeaserField extends IndexField {
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
		// A given bundle's teaser wins over the stored index value, which is read only when the
		// bundle is null.
		final String value = (news == null) ? populator.getFieldValue(getField()) : news.getTeaser();
		item.setRawTeaser(value);
	}

	@Override
	protected DIndexField getField() {
		return DIndexField.TEASER;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		writeBundles(data, new TeaserDocumentWriter(this, doc));
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		writeBundles(data, new TeaserSolrWriter(this, doc));
	}
	
	@Override
	public boolean highlightField(final News bundle, final String name, final Highlighter highlighter, final String text) {
		return matches(highlighter, bundle.getTeaser(), text);
	}
	
	@Override
	public boolean isHighlightable() {
		return true;
	}
	
	@Override
	public void applyHighlight(final News bundle, final ObjectResultPopulator<DIndexField, News, NewsItem> populator, final String hilighter) {
		// This changes the bundle itself, so a later loadField with the same bundle copies the
		// highlighted teaser into the item.
		bundle.setTeaser(populator.getFieldValue(getField(), hilighter));
	}
}
