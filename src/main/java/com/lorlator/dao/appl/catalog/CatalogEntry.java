package com.lorlator.dao.appl.catalog;

import java.util.List;

/**
 * A facility a session is held in, as the seat allocation sees it: its number of places and
 * every booking of it (by any session), each with its seats and period.
 */
public class CatalogEntry {

	private final int count;
	/**
	 * The list is kept as given, not copied, so changes made to it show through getEntries.
	 */
	private final List<CatalogRecord> entries;

	public CatalogEntry(int count, List<CatalogRecord> entries) {
		this.count = count;
		this.entries = entries;
	}

	/** The places of the facility. */
	public int getCount() {
		return count;
	}

	/** The bookings of the facility. */
	public List<CatalogRecord> getEntries() {
		return entries;
	}
}
