/*
 * Carries one job profile search: the term, wildcard flag, page size, optional filter values,
 * catalog id and user. It also holds mutable state that the search fills in. createAll makes an
 * unrestricted request with no filter values, while a request from createFiltered searches only
 * when values are given. Index fields append sort clauses while the query is built, and the
 * searchers store the field names they used.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Lists;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.user.User;
import com.lorlator.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JobProfileSearchRequest extends AbstractSearch {
	private final Integer pageSize;
	private final Collection<String> filterValues;
	private final User user;
	private SearchMode mode = SearchMode.API;
	/**
	 * Filled by the fields' addFilters during buildQuery and read back in the same call. Nothing
	 * in this class clears it, so each buildQuery on the same request appends more pairs.
	 */
	protected final List<Pair<CIndexField, Object>> sortClauses;
	private final Set<String> fieldNames;
	private boolean enabled;
	private final Integer catalogId;
	private final boolean unrestricted;
	

	private JobProfileSearchRequest(String searchTerm, boolean wildCard, Integer pageSize, Collection<String> filterValues,
			Integer catalogId, boolean unrestricted, User user) {
		super(searchTerm, wildCard);
		this.sortClauses = Lists.newArrayList();
		this.fieldNames = new HashSet<String>();
		this.enabled = true;
		// A null page size defaults to 25, which also becomes the limit; paging always starts at
		// 0.
		this.pageSize = pageSize == null ? 25 : pageSize;
		this.filterValues = filterValues;
		this.catalogId = catalogId;
		this.unrestricted = unrestricted;
		this.user = user;
		this.setLimit(this.pageSize);
		this.setStart(0);
	}

	
	/**
	 * Returns this so calls can be chained. The mode is API until this is called.
	 */
	public JobProfileSearchRequest withSortMode(SearchMode sortMode) {
		this.mode = sortMode;
		return this;
	}

	public static JobProfileSearchRequest createAll(String searchTerm, boolean wildCard, Integer limit, Integer catalogId, User user) {
		// Because unrestricted is true, searchItems runs even though the filter values are null.
		return new JobProfileSearchRequest(searchTerm, wildCard, limit, (Collection<String>) null, catalogId, true, user);
	}

	public static JobProfileSearchRequest createFiltered(String searchTerm, boolean wildCard, Integer limit, Collection<String> filterValues, Integer catalogId, User user) {
		return new JobProfileSearchRequest(searchTerm, wildCard, limit, filterValues, catalogId, false, user);
	}

	public Collection<String> getFilterValues() {
		return this.filterValues;
	}

	public Integer getCatalogId() {
		return this.catalogId;
	}

	public boolean isUnrestricted() {
		return this.unrestricted;
	}

	public void addSortClause(CIndexField field, Object dir) {
		this.sortClauses.add(new Pair<CIndexField, Object>(field, dir));
	}

	public List<Pair<CIndexField, Object>> getSortClauses() {
		return this.sortClauses;
	}

	public SearchMode getMode() {
		return this.mode;
	}

	public User getUser() {
		return this.user;
	}

	/**
	 * The set is cleared before copying, so it holds only the names from the last call.
	 */
	public void setFieldNames(Collection<String> fieldNames) {
		this.fieldNames.clear();
		this.fieldNames.addAll(fieldNames);
	}

	public Set<String> getFieldNames() {
		return this.fieldNames;
	}

	public void setActive(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return this.enabled;
	}

}
