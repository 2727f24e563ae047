package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's account.
 */
public class AccountMenuItem extends MenuItem {

	public AccountMenuItem(final ItemContext context) {
		// No access check here; whoever builds the menu decides if it shows.
		super(context, "account", "Account");
	}
}
