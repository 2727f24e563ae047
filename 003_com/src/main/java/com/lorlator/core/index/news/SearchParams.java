/*
 * Holds the news-specific search options on top of AbstractSearch: whether expired items count, a
 * page number, a date range, bundles, a sort order, the user and a growing list of field filters.
 * Index fields read these options and add filters through addFilter, and IndexSearch turns that
 * list into query clauses.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Lists;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.user.User;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.List;

public class SearchParams extends AbstractSearch {
	private boolean includeExpired;
	private int pageNumber;
	private Range<Timestamp> dateRange;
	private List<String> bundles;
	/**
	 * Defaults to SortOrder.API, whose fields decide which stored fields are loaded per hit.
	 */
	private SortOrder sortOrder = SortOrder.API;
	/**
	 * Entries pair a field with an object value, such as a text or a Range of longs.
	 */
	protected final List<Pair<DIndexField, Object>> fieldFilters = Lists.newArrayList();
	private User user;

	public SearchParams(final String query, final boolean includeExpired, final int pageNumber, final Range<Timestamp> dateRange, final List<String> bundles, final Integer pageSize, final User user) {
		// A null page size becomes 25, articlesOnly is false and the page is 1, so a call with
		// pageSize null sets a limit of 25 at the first page.
		this(query, includeExpired, pageNumber, false, dateRange, bundles, user, pageSize == null ? 25 : pageSize, 1);
	}
	
	public SearchParams(final String query, final boolean includeExpired, final int pageNumber, final boolean articlesOnly, final Range<Timestamp> dateRange, final List<String> bundles, final User user, final int pageSize, final int page) {
		super(query, articlesOnly);
		this.includeExpired = includeExpired;
		this.pageNumber = pageNumber;
		this.dateRange = dateRange;
		this.bundles = bundles;
		this.user = user;
		setLimit(pageSize);
		setPage(page, pageSize);
	}
	
	public SearchParams() {
		// The no-argument form asks for up to 10000 results from the start and leaves the other
		// options at their field defaults.
		setLimit(10000);
		setStart(0);
	}

	public boolean getIncludeExpired() {
		return includeExpired;
	}

	public void setIncludeExpired(final boolean includeExpired) {
		this.includeExpired = includeExpired;
	}

	public void setPageNumber(final int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setDateRange(final Range<Timestamp> dateRange) {
		this.dateRange = dateRange;
	}

	public Range<Timestamp> getDateRange() {
		return dateRange;
	}

	public void setBundles(final List<String> bundles) {
		this.bundles = bundles;
	}

	public List<String> getBundles() {
		return bundles;
	}

	public SearchParams setSortOrder(final SortOrder sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}
	
	public void addFilter(final DIndexField field, final Object value) {
		// Duplicates are kept, and this class offers no method that removes entries.
		fieldFilters.add(new Pair<DIndexField, Object>(field, value));
	}

	public List<Pair<DIndexField, Object>> getFieldFilters() {
		return fieldFilters;
	}
	
	public User getUser() {
		return user;
	}

	public void setUser(final User user) {
		this.user = user;
	}
}
