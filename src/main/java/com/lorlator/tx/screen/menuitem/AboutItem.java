package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the page about the site.
 */
public class AboutItem extends MenuItem {

	public AboutItem(final ItemContext context) {
		// Same label and transaction as LastFooterItem, so both lead to one page.
		super(context, "about", "About");
	}
}
