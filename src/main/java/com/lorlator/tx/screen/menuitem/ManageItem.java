package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the management center.
 */
public class ManageItem extends MenuItem {

	public ManageItem(final ItemContext context) {
		// Carries no access check; ManageMenuItem is the entry gated by rights.
		super(context, "manage", "Manage");
	}
}
