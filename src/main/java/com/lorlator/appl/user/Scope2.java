package com.lorlator.appl.user;

/**
 * How many records a page of a search shows.
 */
public enum Scope2 {

	/** All records on one page. */
	ALL(Integer.MAX_VALUE);

	private final int pageSize;

	Scope2(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * value() and getPageSize() return the same number.
	 */
	public int value() {
		return pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}
}
