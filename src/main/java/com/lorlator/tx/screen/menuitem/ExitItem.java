package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry that signs the user out.
 */
public class ExitItem extends MenuItem {

	public ExitItem(final ItemContext context) {
		// The label is signOut, yet the transaction is Logout, as in SignOutItem.
		super(context, "signOut", "Logout");
	}
}
