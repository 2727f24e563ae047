package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's home page.
 */
public class HomeItem extends MenuItem {

	public HomeItem(final ItemContext context) {
		// Same label and transaction as HomeMenuItem, so both open one page.
		super(context, "home", "Home");
	}
}
