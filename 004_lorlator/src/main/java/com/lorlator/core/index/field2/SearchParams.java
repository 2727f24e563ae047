/*
 * Mutable holder for one search's state: paging, the ReportLimits whose fields decide what the
 * transcript search requests, sorting, keyword and name filters, date ranges, ownership, and the
 * lock and dirty flags. Setters store the given reference without copying or checking it, so
 * callers share any collection they pass in. TranscriptSearch reads the search query fields and
 * the sorting from it and writes the hit total back through setTotalHits, so one instance carries
 * both the request and part of the result.
 */
package com.lorlator.core.index.field2;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.search.BaseSearchParams;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.index.IndexSource;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SearchParams extends BaseSearchParams {
	
	private int pageNumber, rowCount;
	private ReportLimits searchQuery;
	private IndexSource indexSource;
	/**
	 * Final and created in the constructor, so it is never null; only its contents change.
	 */
	private final List<Pair<SearchField, Object>> attributes;
	private int totalHits;
	private Pair<SessionMatcher, ColumnSorting> sorting = null;
	private Collection<String> selectedFields;
	private String keyword;
	private Collection<String> extraFields;
	private List<String> filterValues;
	private boolean locked = false, expanded = false;
	private UserSearchQuery owner, delegate;
	private List<String> includedNames, excludedNames;
	private List<Module> filters;
	private SearchParams parent;
	/**
	 * Each range starts as DateRange.empty() rather than null, so a getter returns a value even
	 * when no range was set; a setter can still replace it with null.
	 */
	private DateRange<Timestamp> startDate = DateRange.empty(), endDate = DateRange.empty(), modifiedDate = DateRange.empty();
	/**
	 * Starts as an empty set; setDistinctValues replaces it by reference.
	 */
	private Set<String> distinctValues = Sets.newHashSet();
	private User account;
	private boolean dirty = false;
	
	public SearchParams() {
		// The default sort is index order ascending, and it stays until setSorting replaces it.
		sorting = Pair.of(SessionMatcher.INDEX_ORDER, ColumnSorting.ASC);
		attributes = Lists.newArrayList();
	}
	
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public ReportLimits getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(ReportLimits searchQuery) {
		this.searchQuery = searchQuery;
	}

	public IndexSource getIndexSource() {
		return indexSource;
	}

	public void setIndexSource(IndexSource indexSource) {
		this.indexSource = indexSource;
	}

	/**
	 * Appends in call order; the same field may be added more than once, and each is kept as its
	 * own pair.
	 */
	public void addAttribute(SearchField attributeName, Object attributeValue) {
		attributes.add(new Pair<>(attributeName, attributeValue));
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this object's attributes.
	 */
	public List<Pair<SearchField, Object>> getAttributes() {
		return attributes;
	}

	public int getTotalHits() {
		return totalHits;
	}
	
	/**
	 * TranscriptSearch.toResults fills this with the response's found count, narrowed from long to
	 * int, and sets it to 0 when nothing matches.
	 */
	public void setTotalHits(int totalHits) {
		this.totalHits = totalHits;
	}
	
	public Pair<SessionMatcher, ColumnSorting> getSorting() {
		return sorting;
	}
	
	/**
	 * Null is allowed here: TranscriptSearch then sorts by index order ascending.
	 */
	public void setSorting(Pair<SessionMatcher, ColumnSorting> sorting) {
		this.sorting = sorting;
	}

	public Collection<String> getSelectedFields() {
		return selectedFields;
	}

	public void setSelectedFields(Collection<String> selectedFields) {
		this.selectedFields = selectedFields;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return this.keyword;
	}
	
	public void setExtraFields(Collection<String> extraFields) {
		this.extraFields = extraFields;
	}
	
	public Collection<String> getExtraFields() {
		return this.extraFields;
	}

	public void setFilterValues(List<String> filterValues) {
		this.filterValues = filterValues;
	}

	public List<String> getFilterValues() {
		return filterValues;
	}
	
	/**
	 * The lock is one-way, since no method here clears the flag once it is set.
	 */
	public void lock() {
		this.locked = true;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public UserSearchQuery getOwner() {
		return owner;
	}

	public void setOwner(UserSearchQuery owner) {
		this.owner = owner;
	}

	public List<String> getIncludedNames() {
		return includedNames;
	}

	public void setIncludedNames(List<String> included) {
		this.includedNames = included;
	}

	public List<String> getExcludedNames() {
		return excludedNames;
	}

	public void setExcludedNames(List<String> excluded) {
		this.excludedNames = excluded;
	}

	public List<Module> getFilters() {
		return filters;
	}

	public void setFilters(List<Module> filters) {
		this.filters = filters;
	}

	public void setParent(SearchParams parent) {
		this.parent = parent;
	}
	
	public SearchParams getParent() {
		return parent;
	}
	
	/**
	 * True only while no owner is set; a delegate does not count as an owner.
	 */
	public boolean isUnowned() {
		return owner == null;
	}

	public void setDelegate(UserSearchQuery delegate) {
		this.delegate = delegate;
	}
	
	public UserSearchQuery getDelegate() {
		return delegate;
	}

	public void setAccount(User account) {
		this.account = account;
	}
	
	public User getAccount() {
		return account;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public DateRange<Timestamp> getStartDate() {
		return startDate;
	}

	public void setStartDate(DateRange<Timestamp> startDate) {
		this.startDate = startDate;
	}

	public Set<String> getDistinctValues() {
		return distinctValues;
	}

	public void setDistinctValues(Set<String> distinctValues) {
		this.distinctValues = distinctValues;
	}

	public DateRange<Timestamp> getEndDate() {
		return endDate;
	}

	public void setEndDate(DateRange<Timestamp> endDate) {
		this.endDate = endDate;
	}

	public DateRange<Timestamp> getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(DateRange<Timestamp> modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

}
