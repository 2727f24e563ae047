/*
 * Mutable parameter holder for a transcript search, filled by callers and read by the searcher,
 * which also writes the total hit count back into it. Besides plain accessors it keeps a growing
 * condition list, a one-way cancel flag, an optional parent link and a default sort of index order
 * ascending, set in the constructor.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.index.SearchIndex;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SearchParams extends AbstractSearch {

	/**
	 * Number of results per page, kept apart from offset, which backs the limit accessors.
	 */
	private int pageSize;

	/**
	 * Holds the value read and written through the overridden getLimit and setLimit.
	 */
	private int offset;

	/**
	 * Supplies the index fields that TranscriptSearcher requests and populates entries from, so it
	 * must be set before a search runs.
	 */
	private IndexDebugMode searchDef;
	
	private SearchIndex index;
	
	/**
	 * Written by the searcher from the response's match count, so it covers all matches, not just
	 * the current page.
	 */
	private int totalHits;
	
	/**
	 * The constructor replaces this null with index order ascending; buildSorts falls back to the
	 * same default if it is later set back to null.
	 */
	private Pair<IndexOrder, ColumnSorting> sorting = null;
	
	/**
	 * Grows through addCondition in call order and keeps duplicates; getConditions hands out this
	 * same list, so callers' changes show here.
	 */
	private final List<Pair<IndexField, Object>> conditions = Lists.newArrayList();
	
	private Collection<String> fields2;

	private String queryText2;
	
	private Collection<String> excludedFields;
	
	private List<String> columns;
	
	/**
	 * Only markCancelled writes it, and only to true; nothing here resets it.
	 */
	private boolean cancelled = false;
	
	private UserSearchQuery owner;
	
	private UserSearchQuery target;
	
	private SearchParams parent;
	
	private User user;

	private List<String> filterFields;

	private List<String> highlightFields;
	
	private boolean includeDeleted = false;

	private Timestamp startTime;
	
	private Timestamp endTime;
	
	private Timestamp lastModified;

	private List<Module> columnDefs;

	/**
	 * Starts as an empty set rather than null; setStopWords may replace it with any set.
	 */
	private Set<String> stopWords = Sets.newHashSet();

	private boolean descending = false;

	private String excludedTerm;

	public SearchParams() {
		super();
		sorting = Pair.of(IndexOrder.INDEX_ORDER, ColumnSorting.ASC);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getLimit() {
		return offset;
	}

	@Override
	public void setLimit(int offset) {
		this.offset = offset;
	}

	public IndexDebugMode getSearchDef() {
		return searchDef;
	}

	public void setSearchDef(IndexDebugMode searchDef) {
		this.searchDef = searchDef;
	}

	public SearchIndex getIndex() {
		return index;
	}

	public void setIndex(SearchIndex index) {
		this.index = index;
	}

	public void addCondition(IndexField indexField2, Object value) {
		conditions.add(new Pair<IndexField, Object>(indexField2, value));
	}

	public List<Pair<IndexField, Object>> getConditions() {
		return conditions;
	}

	public int getTotalHits() {
		return totalHits;
	}

	public void setTotalHits(int totalHits) {
		this.totalHits = totalHits;
	}

	public Pair<IndexOrder, ColumnSorting> getSorting() {
		return sorting;
	}

	public void setSorting(Pair<IndexOrder, ColumnSorting> sorting) {
		this.sorting = sorting;
	}

	public Collection<String> getFields2() {
		return fields2;
	}

	/**
	 * Stores into fields2, which getFields2 reads back.
	 */
	public void setFields(Collection<String> fields) {
		this.fields2 = fields;
	}

	public void setQueryText2(String param) {
		this.queryText2 = param;
		
	}
	
	public String getQueryText2() {
		return this.queryText2;
	}

	public void setExcludedFields(Collection<String> excludedFields) {
		this.excludedFields = excludedFields;
		
	}

	public Collection<String> getExcludedFields() {
		return excludedFields;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void markCancelled() {
		this.cancelled = true;
	}
	
	public boolean isCancelled() {
		return this.cancelled;
	}
	
	public UserSearchQuery getOwner() {
		return owner;
	}

	public void setOwner(UserSearchQuery owner) {
		this.owner = owner;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<String> getFilterFields() {
		return this.filterFields;
	}

	public void setFilterFields(List<String> fields) {
		this.filterFields = fields;
	}

	public List<String> getHighlightFields() {
		return this.highlightFields;
	}

	public void setHighlightFields(List<String> fields) {
		this.highlightFields = fields;
	}

	public List<Module> getColumnDefs() {
		return this.columnDefs;
	}

	public void setColumnDefs(List<Module> columns) {
		this.columnDefs = columns;
	}

	public void setParent(SearchParams search) {
		this.parent = search;
	}

	public SearchParams getParent() {
		return this.parent;
	}

	/**
	 * True only while owner is null; target plays no part in it.
	 */
	public boolean hasNoOwner() {
		return this.owner == null;
	}

	public void setTarget(UserSearchQuery target) {
		this.target = target;
	}

	public UserSearchQuery getTarget() {
		return this.target;
	}

	public boolean isIncludeDeleted() {
		return this.includeDeleted;
	}

	public void setIncludeDeleted(boolean deleted) {
		this.includeDeleted = deleted;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Set<String> getStopWords() {
		return this.stopWords;
	}

	public void setStopWords(Set<String> stopWords) {
		this.stopWords = stopWords;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public Timestamp getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isDescending() {
		return this.descending;
	}

	public void setDescending(boolean descending) {
		this.descending = descending;
	}

	public void setExcludedTerm(String excludedTerm) {
		this.excludedTerm = excludedTerm;
	}
}
