package com.lorlator.dao.appl.catalog;

/**
 * A search filter a user saved: its id, name, its criteria (as the search form sends them), and whether it is the
 * one applied by default.
 */
public class SearchFilterData {

	/**
	 * Every field is final and set once in the constructor. SearchFilterService builds these in
	 * name order.
	 */
	private final String id;
	private final String name;
	private final String filterCriteria;
	private final boolean defaultFilter;

	public SearchFilterData(String id, String name, String filterCriteria, boolean defaultFilter) {
		this.id = id;
		this.name = name;
		this.filterCriteria = filterCriteria;
		this.defaultFilter = defaultFilter;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFilterCriteria() {
		return filterCriteria;
	}

	public boolean isDefault() {
		return defaultFilter;
	}
}
