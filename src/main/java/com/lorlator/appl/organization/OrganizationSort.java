package com.lorlator.appl.organization;

/**
 * The order of an organization listing: the column it is sorted by.
 */
public enum OrganizationSort {

	NAME("name"),
	CODE("code"),
	PATH("path");

	/**
	 * The name of the column a listing of this sort is ordered by.
	 */
	private final String column;

	private OrganizationSort(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}
}
