package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the catalog.
 */
public class CatalogItem extends MenuItem {

	public CatalogItem(final ItemContext context) {
		// Same label and transaction as CatalogLinkItem; the two differ only in type.
		super(context, "catalog", "Catalog");
	}
}
