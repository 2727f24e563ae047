package com.lorlator.tx.screen.menuitem;

/**
 * A line between menu entries.
 */
public class DefaultMenuItem extends MenuItem {

	public DefaultMenuItem() {
		// The null transaction makes isDivider true; the link target stays main.
		super(new MenuContext(), "divider", null);
	}
}
