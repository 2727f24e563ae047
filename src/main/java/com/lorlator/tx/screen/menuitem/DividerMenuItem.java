package com.lorlator.tx.screen.menuitem;

/**
 * A line between menu entries.
 */
public class DividerMenuItem extends MenuItem {

	public DividerMenuItem() {
		// A plain ItemContext, where DefaultMenuItem uses MenuContext; both default to main.
		super(new ItemContext(), "divider", null);
	}
}
