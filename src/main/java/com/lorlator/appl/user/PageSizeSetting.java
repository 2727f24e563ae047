package com.lorlator.appl.user;

/**
 * The number of rows a user chose to see on a page of results.
 */
public class PageSizeSetting
{
	/**
	 * Fixed at construction and not checked, so zero or a negative size is kept as given.
	 */
	private final int pageSize;

	public PageSizeSetting(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}
}
