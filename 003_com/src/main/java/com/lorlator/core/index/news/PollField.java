/*
 * Indexes whether an article is a poll as text and adds a filter to every search that matches only
 * the text for false, so searches keep only non-poll articles; nothing is read back.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.News;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class PollField extends IndexField {
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
	}

	@Override
	protected DIndexField getField() {
		return DIndexField.POLL;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		doc.add(getField().createField(Values.booleanToText(data.isPoll())));
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		doc.addField(getField().getSolrName(), Values.booleanToText(data.isPoll()));
	}

	@Override
	public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
		// The filter is added unconditionally, with no search option to turn it off, and each call
		// appends another copy to the search's filter list.
		search.addFilter(getField(), Values.booleanToText(false));
	}
}
