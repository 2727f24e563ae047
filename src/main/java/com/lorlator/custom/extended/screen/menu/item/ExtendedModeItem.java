package com.lorlator.custom.extended.screen.menu.item;

import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;

/**
 * The menu entry of the extended mode's pages.
 */
public class ExtendedModeItem extends MenuItem {

	public ExtendedModeItem(final ItemContext context) {
		// Both strings are fixed; nothing from the context changes them.
		super(context, "extended", "Extended");
	}
}
