/*
 * Stores an article's expiry date as epoch milliseconds and, unless a search asks for expired
 * items, filters results to expiry values from the current time upward; nothing is read back.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.News;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Range;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class DateExpiredField extends IndexField {
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
	}

	@Override
	protected DIndexField getField() {
		return DIndexField.DATE_EXPIRED;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		doc.add(getField().createField(formatExpireDate(data)));
	}

	private String formatExpireDate(final com.lorlator.appl.R.ArticleData2 data) {
		// Uses the same millisecond text form as the entry date, with null when there is no expiry
		// date.
		return data.getExpireDate() == null ? null : Long.toString(data.getExpireDate().getTime());
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		doc.addField(getField().getSolrName(), formatExpireDate(data));
	}

	@Override
	public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
		if (!search.getIncludeExpired()) {
			// The lower bound is the time of this call from EKPDate.now(), and Long.MAX_VALUE
			// leaves the top open.
			final long from = EKPDate.now().getTime();
			search.addFilter(getField(), new Range<Long>(from, Long.MAX_VALUE));
		}
	}
}
