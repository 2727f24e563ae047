package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the instructor's pages.
 */
public class MenuItemFilter extends MenuItem {

	public MenuItemFilter(final ItemContext context) {
		// Same label and transaction as InstructorItem, so it opens the instructor's pages.
		super(context, "instructor", "Instructor");
	}
}
