package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry linking to the catalog where its search is off.
 */
public class CatalogLinkItem extends MenuItem {

	public CatalogLinkItem(final ItemContext context) {
		// Opens Catalog exactly as CatalogItem does; nothing here depends on search.
		super(context, "catalog", "Catalog");
	}
}
