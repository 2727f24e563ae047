package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the instructor's pages.
 */
public class InstructorItem extends MenuItem {

	public InstructorItem(final ItemContext context) {
		// MenuItemFilter carries the same label and transaction.
		super(context, "instructor", "Instructor");
	}
}
