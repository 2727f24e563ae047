/*
 * Stores an article's entry date as epoch milliseconds and reads it back into the item's
 * publication time; a search date range becomes a numeric range filter on the same field.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.News;
import com.lorlator.util.Range;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class DateEnteredField extends IndexField {
	@Override
	public void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> populator, News news) {
		final String stored = populator.getFieldValue(getField());
		// A blank or missing value leaves the time unset; the text must parse as a long, as
		// formatDateEntered writes it, or parseLong throws NumberFormatException.
		if (StringUtils.isNotBlank(stored)) {
			item.setPublishedAt(new Timestamp(Long.parseLong(stored)));
		}
	}

	@Override
	protected DIndexField getField() {
		return DIndexField.DATE_ENTERED;
	}

	@Override
	public void addToDocument(final com.lorlator.appl.R.ArticleData2 data, final Document doc) {
		doc.add(getField().createField(formatDateEntered(data)));
	}

	/**
	 * A date 1500 ms past the epoch yields "1500"; a null date yields null.
	 */
	private String formatDateEntered(final com.lorlator.appl.R.ArticleData2 data) {
		return data.getDateEntered() == null ? null : Long.toString(data.getDateEntered().getTime());
	}

	@Override
	public void addToSolrDocument(final com.lorlator.appl.R.ArticleData2 data, final SolrInputDocument doc) {
		doc.addField(getField().getSolrName(), formatDateEntered(data));
	}

	@Override
	public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
		final Range<Timestamp> range = search.getDateRange();
		// An open end is widened: a range with only an upper bound t becomes 0 to t, and one with
		// only a lower bound f becomes f to Long.MAX_VALUE.
		if (range != null) {
			final long from = range.from.isPresent() ? range.from.get().getTime() : 0;
			final long to = range.to.isPresent() ? range.to.get().getTime() : Long.MAX_VALUE;
			search.addFilter(getField(), new Range<Long>(from, to));
		}
	}
}
