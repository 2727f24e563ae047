package com.lorlator.tx.screen;

import com.lorlator.tx.screen.menuitem.MenuContext;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.util.menu.LinkItem;

/**
 * The menu entry of a page link: the page itself, or the career center listing the pages where
 * more than the one follow.
 */
class LinkMenuItem extends MenuItem {

	LinkMenuItem(final LinkItem page, final boolean more) {
		// With more, only the label stays the page's own; the link goes to CareerCenter.
		super(new MenuContext(), page.getLabelKey(), more ? "CareerCenter" : page.getTransaction());
	}
}
