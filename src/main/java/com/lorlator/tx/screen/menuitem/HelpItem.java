package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the help pages.
 */
public class HelpItem extends MenuItem {

	public HelpItem(final ItemContext context) {
		// Identical in label and transaction to HelpMenuItem.
		super(context, "help", "Help");
	}
}
