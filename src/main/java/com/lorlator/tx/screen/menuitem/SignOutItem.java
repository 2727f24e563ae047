package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry that signs the user out.
 */
public class SignOutItem extends MenuItem {

	public SignOutItem(final ItemContext context) {
		// Same label and transaction as ExitItem and LogoutItem, but with no visibility check.
		super(context, "signOut", "Logout");
	}
}
