package com.lorlator.appl.catalog.entry;

/**
 * A catalog entry as a catalog lists it.
 */
public class CatalogListing {

	/**
	 * The entry is kept as given; nothing here checks it for null.
	 */
	private final CatalogEntry entry;

	public CatalogListing(CatalogEntry entry) {
		this.entry = entry;
	}

	public CatalogEntry getEntry() {
		return entry;
	}
}
