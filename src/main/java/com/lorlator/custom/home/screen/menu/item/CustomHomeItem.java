package com.lorlator.custom.home.screen.menu.item;

import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;

/**
 * The menu entry of the site's own home page.
 */
public class CustomHomeItem extends MenuItem {

	public CustomHomeItem(final ItemContext context) {
		// Both strings are fixed; nothing from the context changes them.
		super(context, "customHome", "CustomHome");
	}
}
