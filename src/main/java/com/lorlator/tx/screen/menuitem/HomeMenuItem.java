package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's home page.
 */
public class HomeMenuItem extends MenuItem {

	public HomeMenuItem(final ItemContext context) {
		// Opens Home under the home label, just as HomeItem does.
		super(context, "home", "Home");
	}
}
