package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the catalog search.
 */
public class CatalogSearchItem extends MenuItem {

	public CatalogSearchItem(final ItemContext context) {
		// Its own label key, catalogSearch, apart from the catalog entries' catalog.
		super(context, "catalogSearch", "CatalogSearch");
	}
}
