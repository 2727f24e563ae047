package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the help pages.
 */
public class HelpMenuItem extends MenuItem {

	public HelpMenuItem(final ItemContext context) {
		// Opens Help under the help label, just as HelpItem does.
		super(context, "help", "Help");
	}
}
