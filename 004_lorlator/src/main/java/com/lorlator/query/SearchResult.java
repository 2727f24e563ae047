/*
 * Carries one search outcome: the matched catalog entries, extra entries, column factories, and
 * the caller-supplied hasMore flag and totalCount. It keeps the lists as given and does no
 * computing beyond totalSize.
 */
package com.lorlator.query;

import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.rowloader.ColumnFactory;

import java.util.List;

public class SearchResult {
	
	private final List<CatalogEntry> items;
	private final List<CatalogEntry> extras;
	private final List<ColumnFactory> entries;
	private final boolean hasMore;
	private final int totalCount;

	
	public SearchResult(List<CatalogEntry> items, List<CatalogEntry> extras, List<ColumnFactory> entries, boolean hasMore, int totalCount) {
		super();
		this.items = items;
		this.extras = extras;
		this.entries = entries;
		this.hasMore = hasMore;
		this.totalCount = totalCount;
	}

	public List<CatalogEntry> getItems() {
		return items;
	}

	public List<CatalogEntry> getExtras() {
		return extras;
	}

	public List<ColumnFactory> getEntries() {
		return entries;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Counts extras and entries but not items. For example, 3 extras and 2 entries give 5,
	 * whatever the size of items. Both lists must be non-null.
	 */
	public int totalSize() {
		return extras.size() + entries.size();
	}

}
