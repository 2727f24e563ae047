package com.lorlator.custom.learning.screen.menu.item;

import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;

/**
 * The menu entry of the site's mobile pages.
 */
public class MobileMenuItem extends MenuItem {

	public MobileMenuItem(final ItemContext context) {
		super(context, "mobile", "Mobile");
	}
}
