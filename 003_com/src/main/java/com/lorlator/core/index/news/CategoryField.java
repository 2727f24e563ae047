/*
 * Indexes an article's numeric category as text and turns a non-zero page number from the search
 * into a filter on that field; nothing is read back into results.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class CategoryField extends IndexField {
		@Override
	protected DIndexField getField() {
		return DIndexField.CATEGORY;
	}

		@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		// The int is stored in decimal form, so category 7 becomes the term "7".
		doc.add(getField().createField(Integer.toString(data.getCategory())));
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		doc.addField(getField().getSolrName(), Integer.toString(data.getCategory()));
	}
	
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
	}

	@Override
	public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
		final int pageNumber = search.getPageNumber();
		// Zero means no filter; any other value, say 3, is added as the filter text "3" on this
		// field, and the clauses map is left as it is.
		if (pageNumber != 0) {
			search.addFilter(getField(), String.valueOf(pageNumber));
		}
	}
}
