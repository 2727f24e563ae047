/*
 * Defines the common contract for news index fields: each subclass names its DIndexField, writes
 * article data into Lucene or Solr documents, copies stored or bundle values into a NewsItem, and
 * may add search filters or highlighting. The defaults here add no clauses, report the field as
 * not highlightable, and have highlightField return false.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.IndexFieldBase;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.News;
import com.lorlator.view.ViewContext;

import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.highlight.Highlighter;

public abstract class IndexField extends IndexFieldBase<DIndexField, com.lorlator.appl.R.ArticleData2, NewsItem> {
	private static ViewContext[] cachedTypes;
	
	// Creates the shared array once, unless it was already set
	static {
		if (getCachedTypes() == null) {
			setCachedTypes(new ViewContext[2]);
		}
	}
	
	/**
	 * The bundle argument can be null, and the subclasses here that read from it check for that
	 * first.
	 */
	public abstract void loadField(NewsItem item, ObjectResultPopulator<DIndexField, News, NewsItem> rs, News bundle);
	
	public boolean highlightField(final News bundle, final String name, final Highlighter highlighter, final String text) {
		return false;
	}

	public void applyHighlight(final News bundle, final ObjectResultPopulator<DIndexField, News, NewsItem> populator, final String hilighter) {
	}

	protected abstract DIndexField getField();

	/**
	 * Overrides in this package call search.addFilter instead of filling clauses; buildQuery
	 * converts the search's filter list into clauses afterwards.
	 */
	public void addQueryClauses(final SearchParams search, final Multimap<Occur, QueryClause> clauses) {
	}

	public boolean isHighlightable() {
		return false;
	}

	public static void setCachedTypes(ViewContext[] cachedTypes) {
		IndexField.cachedTypes = cachedTypes;
	}

	public static ViewContext[] getCachedTypes() {
		return cachedTypes;
	}
}
