package com.lorlator.appl.search.request;

import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.search.core.SortOption;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

/**
 * A search of an index: the text searched for, the order of the results, the context the search
 * runs in, and which parts of the results the text is highlighted in (with the highlighter the
 * search keeps).
 *
 * @param <C> the context of the search
 */
public abstract class SearchRequest<C> extends AbstractSearch
{
	private String keyword;
	/**
	 * The sort option, paired with the column sorting its comparator is built for.
	 */
	private Pair<? extends SortOption, ColumnSorting> sortParam;
	/**
	 * Null until set; the constructor leaves it unset.
	 */
	private C searchContext;
	/**
	 * Unlike AbstractSearchQuery, this also has a content flag. All highlighting starts on.
	 */
	private boolean highlightEnabled = true;
	private boolean needTitleHighlight = true;
	private boolean needSummaryHighlight = true;
	private boolean needContentHighlight = true;

	/**
	 * The search context starts null, and all highlight flags start true.
	 */
	protected SearchRequest(String keyword, Pair<? extends SortOption, ColumnSorting> sortParam)
	{
		this.keyword = keyword;
		this.sortParam = sortParam;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public Pair<? extends SortOption, ColumnSorting> getSortParam()
	{
		return sortParam;
	}

	public void setSortParam(Pair<? extends SortOption, ColumnSorting> sortParam)
	{
		this.sortParam = sortParam;
	}

	public C getSearchContext()
	{
		return searchContext;
	}

	public void setSearchContext(C searchContext)
	{
		this.searchContext = searchContext;
	}

	public boolean isHighlightEnabled()
	{
		return highlightEnabled;
	}

	public void setHighlightEnabled(boolean highlightEnabled)
	{
		this.highlightEnabled = highlightEnabled;
	}

	public boolean isNeedTitleHighlight()
	{
		return needTitleHighlight;
	}

	public void setNeedTitleHighlight(boolean needTitleHighlight)
	{
		this.needTitleHighlight = needTitleHighlight;
	}

	public boolean isNeedSummaryHighlight()
	{
		return needSummaryHighlight;
	}

	public void setNeedSummaryHighlight(boolean needSummaryHighlight)
	{
		this.needSummaryHighlight = needSummaryHighlight;
	}

	public boolean isNeedContentHighlight()
	{
		return needContentHighlight;
	}

	public void setNeedContentHighlight(boolean needContentHighlight)
	{
		this.needContentHighlight = needContentHighlight;
	}
}
